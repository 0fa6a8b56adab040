package com.meituan.passport.callback2;

/**
 * 登录回调
 */
public interface LoginCallback{}
