package com.meituan.epassport.base.network;

/**
 * Result of a logout.
 */
public interface LogoutCallback {
    void onSuccess();

    void onFailure(String message);
}
