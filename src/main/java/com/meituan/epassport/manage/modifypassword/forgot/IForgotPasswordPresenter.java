/*
 * Presenter contract for the phone-verification step. It adds nothing to BasePresenter.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.BasePresenter;

public interface IForgotPasswordPresenter extends BasePresenter {
}
