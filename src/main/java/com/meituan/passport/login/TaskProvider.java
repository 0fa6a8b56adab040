/*
 * Supplies a LoginTask to callers through its single getTask() method.
 */
package com.meituan.passport.login;

public interface TaskProvider {

    LoginTask getTask();
}
