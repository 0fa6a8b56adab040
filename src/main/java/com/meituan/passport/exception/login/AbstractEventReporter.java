package com.meituan.passport.exception.login;

/**
 * Empty abstract base; it adds nothing beyond the LoginReporter contract.
 */
public abstract class AbstractEventReporter implements LoginReporter {

}
