package com.meituan.epassport.base.thirdparty.login;

import com.meituan.epassport.base.BasePresenter;

/**
 * Runs a WeChat or carrier login and keeps the code it returned for binding to the account.
 */
public interface ThirdPartyLoginPresenter extends BasePresenter {
    void startLogin();

    String getAuthToken();
}
