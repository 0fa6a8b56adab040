package com.meituan.passport.exception.login;

/**
 * Implements LoginReporter without declaring any fields or methods of its own.
 */
public class PopOperatorLoginDialogReporter implements LoginReporter {
}
