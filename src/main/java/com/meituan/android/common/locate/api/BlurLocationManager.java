/*
 * Holds one process-wide blur status code and translates it into a BlurState or a boolean, and
 * collects registered listeners in a set. The instance is created lazily under a class lock, then
 * callers read the status through getBlurState or isBlurOpen.
 */
package com.meituan.android.common.locate.api;

import android.content.Context;

import java.util.HashSet;

public class BlurLocationManager {
    private static BlurLocationManager instance;
    /**
     * 监听器集合
     */
    private final HashSet<BlurListener> listeners = new HashSet<>();
    /**
     * Raw status code: 1 is open, 0 is closed, any other value is unknown; as an int field it
     * starts at 0.
     */
    private int blurStatus;

    public interface BlurListener {
    }

    /**
     * The outer null check skips locking once built, and the inner check stops two threads that
     * both saw null from each creating an instance; later Context arguments are ignored.
     */
    public static BlurLocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BlurLocationManager.class) {
                if (instance == null) {
                    instance = new BlurLocationManager(context);
                }
            }
        }
        return instance;
    }

    private BlurLocationManager(Context context) {
    }

    /**
     * add blurListener
     */
    public void addListener(BlurListener listener) {
        // A HashSet keeps one entry even if the same listener is added twice.
        listeners.add(listener);
    }

    /**
     * 获取当前模糊开关状态
     * @return BlurState
     */
    public BlurState getBlurState() {
        return toBlurState(blurStatus);
    }

    private BlurState toBlurState(int status) {
        BlurState state;
        // Example: -2 falls through to UNKNOWN, 0 gives BLUR_STATE_CLOSE, 5 hits default and also
        // yields UNKNOWN.
        switch (status) {
            case -4:
            case -3:
            case -2:
            case -1:
                state = BlurState.UNKNOWN;
                break;

            case 0:
                state = BlurState.BLUR_STATE_CLOSE;
                break;

            case 1:
                state = BlurState.BLUR_STATE_OPEN;
                break;

            default:
                state = BlurState.UNKNOWN;
                break;

        }
        return state;
    }

    /**
     * 模糊开关是否打开
     * @return 打开：true 其他：false
     */
    public boolean isBlurOpen() {
        // Only exactly 1 counts as open, so unknown codes such as -1 return false, like closed.
        return blurStatus == 1 ? true : false;
    }

    /**
     * 模糊开关状态
     */
    public enum BlurState {
        /**
         * 开
         */
        BLUR_STATE_OPEN,
        /**
         * 关
         */
        BLUR_STATE_CLOSE,
        /**
         * 未获取到
         */
        UNKNOWN
    }
}
