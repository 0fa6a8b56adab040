/*
 * Callback telling whether a no-secret login succeeded, or the error that ended it.
 */
package com.meituan.epassport.base.network;

public interface NoSecretLoginCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
