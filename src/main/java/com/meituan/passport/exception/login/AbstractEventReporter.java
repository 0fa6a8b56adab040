/*
 * Abstract LoginReporter base that makes subclasses supply exception reporting, a business name
 * and a login type.
 */
package com.meituan.passport.exception.login;

public abstract class AbstractEventReporter implements LoginReporter {
    public abstract void reportException(java.util.Map<String, Object> params);
    public abstract String getBizName();
    public abstract String getLoginType();
}
