/*
 * Callbacks for the phone-verification step, which reports success or an error for business info
 * loading, SMS code sending and code verification.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.customer.mvp.base.CustomerAccountPresenter;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

public interface ForgotPasswordView extends BaseView, CustomerAccountPresenter {

    void onVerifySuccess();

    void onBizInfoLoaded(BizInfoResult bizInfoResult);

    void onBizInfoError(Throwable throwable);

    void onSmsCodeSent();

    void onSmsCodeError(Throwable throwable);

    void onVerifyError(Throwable throwable);

}
