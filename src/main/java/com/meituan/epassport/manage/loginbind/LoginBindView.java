/*
 * Callbacks the presenter uses to show the account tip and the loading state, and to report the
 * results of sending an SMS code, binding a phone or skipping.
 */
package com.meituan.epassport.manage.loginbind;

import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.ui.BaseView;

public interface LoginBindView extends BaseView {

    /**
     * 展示账号未绑定手机号码
     */
    void showAccountNotBindTips(AccountInfoNew account, String token);

    void onSmsSendSuccess();

    void onSmsSendError(Throwable throwable);

    void onBindSuccess(String interCode, String phone);

    void onBindError(Throwable throwable);

    void onBindSkipped();
}
