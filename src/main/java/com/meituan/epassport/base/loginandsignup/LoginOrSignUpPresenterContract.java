package com.meituan.epassport.base.loginandsignup;

import com.meituan.epassport.base.BasePresenter;

/**
 * 统一登录注册
 * 接受短信码登陆页面
 */
public interface LoginOrSignUpPresenterContract extends BasePresenter{
}
