package com.meituan.epassport.base;

/**
 * Lifecycle calls a screen passes to its presenter; presenters override those they act on.
 */
public interface BasePresenter {
    default void start() {
    }

    default void stop(boolean finishing) {
    }

    default void onPause() {
    }

    default void onHiddenChanged(boolean hidden) {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    /**
     * Drops the pending requests; the presenter may still be used.
     */
    default void clear() {
    }

    default void clearSubscriptions() {
    }

    /**
     * Drops the pending requests for good.
     */
    default void onDestroy() {
    }

    default void release() {
    }

    default void onStart() {
    }

    default void onUserVisibleChanged(boolean visible) {
    }

    /**
     * Drops the pending requests (the account management screens' name for clear()).
     */
    default void unsubscribe() {
        clear();
    }
}
