/*
 * Callbacks the presenter uses to report SMS sending, submission results, errors and the
 * force-bind prompt to the screen.
 */
package com.meituan.epassport.manage.customerv2.changephone;

import com.meituan.epassport.base.ui.BaseView;

import java.util.Map;

public interface ChangePhoneView extends BaseView {
    void onSmsSent();

    void showError(Throwable throwable);

    void showBindPhoneDialog(Map<String, Object> params, String content);

    void onFindAccountResult();

    void onFindAccountError(Throwable e);
}
