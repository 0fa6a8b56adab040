package com.meituan.passport.exception.login;

/**
 * 中国电信登录 埋点占位类，暂无方法
 */
public class ChinaTelecomLoginNoop implements LoginReporter {
}
