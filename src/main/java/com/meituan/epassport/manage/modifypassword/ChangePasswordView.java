/*
 * Callbacks the change-password presenter uses to report the server's outcome.
 */
package com.meituan.epassport.manage.modifypassword;

import com.meituan.epassport.base.ui.BaseView;

public interface ChangePasswordView extends BaseView {
    void onChangeSuccess();

    void onError(Throwable throwable);
}
