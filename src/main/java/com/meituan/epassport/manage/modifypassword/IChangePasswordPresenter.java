/*
 * Presenter contract for the change-password screen: the BasePresenter lifecycle hooks plus one
 * reset request.
 */
package com.meituan.epassport.manage.modifypassword;

import com.meituan.epassport.base.BasePresenter;

public interface IChangePasswordPresenter extends BasePresenter {
    void resetPassword(String oldPassword, String newPassword);
}
