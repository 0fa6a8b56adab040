/*
 * Limits and schedules playback reconnects: each reported error posts one delayed reconnect on the
 * main thread until three attempts have been used, after which it reports failure and counts
 * afresh. A successful play resets the count and reports success only if a retry happened.
 */
package com.sankuai.meituan.mtplayer.oneplayer;

import android.os.Handler;
import android.os.Looper;

class ReconnectManager {
    private int maxReconnectTimes = 3;
    private int reconnectTimes = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private final ReconnectListener listener;
    /**
     * Hands the most recent error code to the listener once the delay has passed.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onReconnecting(pendingEventId);
            }
        }
    };
    private int pendingEventId;

    public interface ReconnectListener {

        // 触发重连
        void onReconnecting(int reconnectEvent);

        // 重连失败
        void onReconnectFailed();

        // 回调重连成功
        void onReconnectSucceeded();

        void onLog(String reconnectLog);
    }

    ReconnectManager(ReconnectListener listener) {
        this.listener = listener;
    }

    private void log(String msg) {
        if (listener != null) {
            listener.onLog(msg);
        }
    }

    boolean reconnectIfNeeded(int eventCode) {
        log("ReconnectManager reconnectIfNeed mReconnectTimes: " + reconnectTimes);
        pendingEventId = eventCode;
        // Example: errors one to three each schedule a retry and return true; a fourth before any
        // success returns false, calls onReconnectFailed and sets the count back to 0.
        if (reconnectTimes >= maxReconnectTimes) {
            if (listener != null) {
                listener.onReconnectFailed();
            }
            reset();
            return false;
        }
        long reconnectDelay = getReconnectDelay();
        reconnectTimes++;
        // Removing first keeps at most one reconnect pending, so errors close together restart the
        // delay instead of stacking retries.
        handler.removeCallbacks(reconnectRunnable);
        handler.postDelayed(reconnectRunnable, reconnectDelay);
        return true;
    }

    void onPlaySucceeded() {
        log("ReconnectManager onPlaySucceed mReconnectTimes: " + reconnectTimes);
        // 在播放成功时，才触发重连成功的回调
        if (reconnectTimes > 0) {
            if (listener != null) {
                listener.onReconnectSucceeded();
            }
        }
        reset();
    }

    void reset() {
        log("ReconnectManager reset");
        reconnectTimes = 0;
        // Cancelling the runnable stops a scheduled reconnect from firing after a success or
        // release.
        handler.removeCallbacks(reconnectRunnable);
    }

    private long getReconnectDelay() {
        return 3000;
    }
}
