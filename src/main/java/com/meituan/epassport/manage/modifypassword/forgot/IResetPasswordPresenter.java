/*
 * Presenter contract for the final step, which sends the verification data and the new password.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.BasePresenter;

public interface IResetPasswordPresenter extends BasePresenter {

    void resetPassword(int verifyType, String verifyValue, String password);
}
