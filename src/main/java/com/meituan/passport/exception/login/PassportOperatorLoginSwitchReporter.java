/*
 * Implements LoginReporter without declaring any fields or methods of its own.
 */
package com.meituan.passport.exception.login;

public class PassportOperatorLoginSwitchReporter implements LoginReporter {

}
