/*
 * Presenter contract for the add-account screen: a login call on top of BasePresenter.
 */
package com.meituan.epassport.manage.addaccount;

import com.meituan.epassport.base.BasePresenter;

public interface AddAccountPresenterContract extends BasePresenter {
    void login(String username, String password);
}
