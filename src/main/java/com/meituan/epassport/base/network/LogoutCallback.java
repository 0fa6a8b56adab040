package com.meituan.epassport.base.network;

/**
 * Result of a logout. Callers implement it under the names they know (onLogoutSuccess, onSuccess, a();
 * onLogoutFailure, onFailure, onError, a(String)); each default hands on to the next name, so the
 * one a caller overrides is the one that runs.
 */
public interface LogoutCallback {
    default void onLogoutSuccess() {
        onSuccess();
    }

    default void onSuccess() {
        a();
    }

    default void a() {
    }

    default void onLogoutFailed(String message) {
        onLogoutFailure(message);
    }

    default void onLogoutFailure(String message) {
        onFailure(message);
    }

    default void onFailure(String message) {
        onError(message);
    }

    default void onError(String message) {
        a(message);
    }

    default void a(String message) {
    }
}
