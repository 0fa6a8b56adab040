package com.meituan.passport.exception.login;

/**
 * 埋点接口
 */
public interface LoginReporter {

}
