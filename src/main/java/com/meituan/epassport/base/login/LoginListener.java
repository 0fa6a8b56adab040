package com.meituan.epassport.base.login;

/**
 * The account page's login button.
 */
public interface LoginListener {
    void onLoginClick(String account, String password, boolean isRemember, int interCode);
}
