/*
 * Callbacks the reset presenter uses to report the server's result.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.ui.BaseView;

public interface ResetPasswordView extends BaseView {
    void onResetSuccess();

    void onResetError(Throwable ex);
}
