package com.meituan.passport.exception.login;

/**
 * 预留的登录 异常 埋点
 */
public class ReservedReporterOne implements LoginReporter {
}
