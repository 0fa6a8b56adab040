package com.meituan.android.privacy.locate.callback;

/**
 * 定位客户端创建时的回调
 */
public interface ReadyCallback {
    /**
     * 在主线程回调定位客户端
     */
    void onReady(LocateObserver observer);
}
