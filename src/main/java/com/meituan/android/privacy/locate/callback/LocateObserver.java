package com.meituan.android.privacy.locate.callback;

/**
 * 定位客户端的标记接口
 */
public interface LocateObserver {
}
