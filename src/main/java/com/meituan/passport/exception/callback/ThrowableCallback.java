/*
 * Single-method callback interface that hands any Throwable to onError.
 */
package com.meituan.passport.exception.callback;

public interface ThrowableCallback {

    void onError(Throwable t);
}
