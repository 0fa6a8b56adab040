package com.meituan.passport.exception.login;

/**
 * 中国移动登录 埋点占位类，暂无方法
 */
public class ChinaMobileLoginNoop implements LoginReporter {
}
