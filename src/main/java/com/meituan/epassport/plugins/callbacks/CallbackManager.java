/*
 * Creates one shared instance when the class loads, holding a single WaiMaiVerifyCallback, so
 * every getInstance caller reads the same callback object.
 */
package com.meituan.epassport.plugins.callbacks;

/**
 * The callbacks the older screens report to.
 */
public class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();

    private final WaiMaiVerifyCallback waiMaiVerifyCallback = new WaiMaiVerifyCallback();

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public WaiMaiVerifyCallback getWaiMaiVerifyCallback() {
        return waiMaiVerifyCallback;
    }
}
