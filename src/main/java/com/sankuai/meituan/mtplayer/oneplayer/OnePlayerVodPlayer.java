/*
 * Adapts a VideoPlayerView to the IVodPlayer interface: the constructor builds the view and binds
 * its callbacks, startVodPlay sets the URL, player type and data source and starts playback, and
 * release unbinds everything. Player state codes are translated into numbered events, each sent to
 * the IVodPlayListener with EVT_ID and EVT_MSG in a bundle. On an error the ReconnectManager may
 * schedule a restart instead of a report, and restartPlayback rebuilds the source and then starts
 * or only prepares depending on the playing flag. The buffering, firstStart and playing flags are
 * shared between the public controls and the callbacks.
 */
package com.sankuai.meituan.mtplayer.oneplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.dianping.networklog.Logan;
import com.meituan.android.mtplayer.video.PlayerType;
import com.meituan.android.mtplayer.video.VideoPlayerParam;
import com.meituan.android.mtplayer.video.VideoPlayerView;
import com.meituan.android.mtplayer.video.cache.CacheConfig;
import com.meituan.android.mtplayer.video.callback.IPlayerEventCallBack;
import com.meituan.android.mtplayer.video.callback.IPlayerStateCallback;
import com.meituan.android.mtplayer.video.callback.ISeekCompleteCallback;
import com.meituan.android.mtplayer.video.callback.PlayerStateCallbackAdapter;
import com.meituan.android.mtplayer.video.error.PlayerError;
import com.sankuai.meituan.mtplayer.oneplayer.NetStatusListener;
import com.sankuai.meituan.mtlive.core.LiveCoreConfig;
import com.sankuai.meituan.mtlive.core.LiveFeatures;
import com.sankuai.meituan.player.vodlibrary.IVodPlayListener;
import com.sankuai.meituan.player.vodlibrary.IVodPlayer;
import com.sankuai.meituan.player.vodlibrary.VodFeatureSwitch;
import com.sankuai.meituan.player.vodlibrary.VodOptions;
import com.sankuai.meituan.player.vodlibrary.VodPlayConfig;
import com.sankuai.meituan.player.vodlibrary.VodProgressTracker;
import com.sankuai.meituan.player.vodlibrary.view.MTVodPlayerView;

import java.util.HashMap;
import java.util.Map;

public class OnePlayerVodPlayer implements IVodPlayer {
    private static final String TAG = "OnePlayerVodPlayer";
    private Context context;
    /**
     * URL of the current source; buildPlayerParam builds from it, so it must be set before a data
     * source is created.
     */
    private String lastUrl;
    private Object playerTypeHint;
    private VideoPlayerView player = null;
    private PlayerConfig config;
    private String bid;
    private VodPlayConfig vodConfig;
    /**
     * Cleared when the stream is prepared, and by a playing or paused state, the latter two also
     * emitting the buffering-end event 2014.
     */
    private boolean buffering;
    /**
     * True until the first playing state after a new URL or a release, so the first-frame event
     * 2003 is sent once per source.
     */
    private boolean firstStart;
    /**
     * Tracks whether the caller wants playback, so a reconnect either starts the player or only
     * prepares it.
     */
    private boolean playing;
    private float playbackSpeed = 1.0F;
    private ReconnectManager reconnectManager;
    private IVodPlayListener vodListener;
    private VodProgressTracker progressTracker;
    private VideoPlayerParam playerParam;

    private IPlayerEventCallBack eventCallback = new IPlayerEventCallBack() {
        @Override
        public void onEvent(int event, Bundle param) {
            logDebug("IPlayerEventCallBack onevent: " + event);
            // Event 3 is forwarded as 3011 with a null bundle, bypassing notifyEvent, so it
            // carries no EVT_ID or EVT_MSG.
            if (event == 3 && vodListener != null) {
                vodListener.onPlayEvent(OnePlayerVodPlayer.this, 3011, null);
            }
        }
    };

    /**
     * Maps player state codes to listener events; codes 1 and 6 and unknown values send nothing.
     */
    private final IPlayerStateCallback stateCallback = new PlayerStateCallbackAdapter() {

         @Override
         public void onPlayStateChanged(int eventCode, PlayerError errorInfo) {
             logDebug("onPlayStateChanged111: " + eventCode + ", mIsFirstStart: " + firstStart);
             switch (eventCode) {
                 case 1:
                     break;
                 case 2:
                     // Stream prepared: reported as 2013, and the reconnect count is reset, with a
                     // reconnect-success event first if a retry led here.
                     buffering = false;
                     notifyEvent(2013, "流信息解析成功", null);
                     reconnectManager.onPlaySucceeded();
                     break;
                 case 3:
                     // 如果之前是缓冲状态，现在收到了可播放，说明缓冲结束
                     if (buffering) {
                         buffering = false;
                         notifyEvent(2014, "播放器缓冲结束", null);
                     }
                     notifyEvent(2004, "播放器开始播放", null);
                     // 只有mIsFirstStart为true时，收到播放才算表示渲染了首帧
                     if (firstStart) {
                         firstStart = false;
                         notifyEvent(2003, "播放器渲染首帧", null);
                     }
                     break;
                 case 4:
                     // 如果之前是缓冲状态，那么缓冲结束
                     if (buffering) {
                         notifyEvent(2014, "播放器缓冲结束", null);
                         buffering = false;
                     }
                     notifyEvent(3001, "播放器暂停", null);
                     break;
                 case 5:
                     // Only this case sets buffering, so each 2014 sent by the playing and paused
                     // cases pairs with a 2007 sent here.
                     buffering = true;
                     notifyEvent(2007, "播放器开始缓冲", null);
                     break;
                 case 6:
                     break;
                 case 7:
                     notifyEvent(2006, "正常播放完毕", null);
                     break;
                 case 8:
                     // 循环播放开始了
                     notifyEvent(6001, "循环播放开始", null);
                     break;
                 case -1:
                     // A null error info passes 0 to the reconnect check and, once the retries are
                     // used up, produces no event at all.
                     int errCode = (errorInfo != null) ? errorInfo.what : 0;
                     if (reconnectManager.reconnectIfNeeded(errCode)) {
                         // 如果需要重连，不再抛错给用户
                         return;
                     }
                     // 回调出错信号给上层
                     if (errorInfo != null) {
                         logDebug("onPlayStateChanged error: " + errorInfo.what + ", " + errorInfo.extra);
                         // The player's extra value is used directly as the event id.
                         notifyEvent(errorInfo.extra, "播放器出错,不再重连", null);
                     }
                     break;
                 default:
                     break;
             }
         }

        @Override
        public void onFrameRendered(int mediaType, int pts, int frameId) {

        }
     };

    private ISeekCompleteCallback seekCallback = new ISeekCompleteCallback() {
        @Override
        public void onSeekComplete() {
            logDebug("onSeekComplete");
            notifyEvent(2019, "seek completed", null);
        }
    };

    private VideoPlayerView.OnVideoSizeChangedListener sizeCallback = new VideoPlayerView.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(View view, int w, int h) {
            logDebug("onVideoSizeChanged, width:" + w + " , height: " + h);
            // The bundle is built only when a listener exists; width goes in EVT_PARAM1, height in
            // EVT_PARAM2, and the message reads like 1280x720.
            if (vodListener != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("EVT_PARAM1", w);
                bundle.putInt("EVT_PARAM2", h);
                notifyEvent(2009, w + "x" + h, bundle);
            }
        }
    };

    private ReconnectManager.ReconnectListener reconnectCallback = new ReconnectManager.ReconnectListener() {
        @Override
        public void onReconnecting(int eventCode) {
            logDebug("begin reconnect");
            Bundle extraInfo = new Bundle();
            // notifyEvent overwrites EVT_ID and EVT_MSG in this bundle, so the listener receives
            // EVT_ID 2103 rather than the error code stored here.
            extraInfo.putInt("EVT_ID", eventCode);
            extraInfo.putString("EVT_MSG", "播放器开始重连");
            notifyEvent(2103, "播放器开始重连", extraInfo);
            // Runs on the main thread, from the delayed runnable of the reconnect manager.
            restartPlayback();
        }

        @Override
        public void onReconnectFailed() {
            logDebug("onReconnectFailed");
        }

        @Override
        public void onReconnectSucceeded() {
            logDebug("onReconnectSucceed");
            // Reported with the same id, 2014, as the end of buffering.
            notifyEvent(2014, "播放器重连成功", null);
        }

        @Override
        public void onLog(String msg) {
            logDebug(msg);
        }
    };

    NetStatusListener netStatusListener = new NetStatusListener() {
    };

    /**
     * The view is created here, so player is non-null from construction on.
     */
    public OnePlayerVodPlayer(final Context context, String bid) {
        this.context = context;
        this.bid = bid;
        this.player = new VideoPlayerView(context);
        this.player.setBusiness(bid);
        vodConfig = new VodPlayConfig();
        reconnectManager = new ReconnectManager(reconnectCallback);
        progressTracker = new VodProgressTracker(this);
        // Callbacks are bound only here and unbound only by release.
        bindCallbacks();
    }

    private void bindCallbacks() {
        player.setPlayStateCallback(stateCallback);
        player.setSeekCompleteCallback(seekCallback);
        player.setNetStatusListener(netStatusListener);
        player.setOnVideoSizeChangedListener(sizeCallback);
        player.setIPlayerEventCallBack(eventCallback);
    }

    @Override
    public int getCurrentPosition() {
        // These getters fall back to 0 or false when no player exists.
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public void resume() {
        logDebug("resume");
        // Setting playing makes a later reconnect start playback instead of only preparing it, and
        // progress reporting restarts.
        if (player != null) {
            playing = true;
            player.start();
            if (progressTracker != null) {
                progressTracker.start();
            }
        }
    }

    @Override
    public void pause() {
        logDebug("pause");
        if (player != null) {
            // Clearing playing means a reconnect during the pause only prepares the source.
            playing = false;
            player.pause();
        }
    }

    @Override
    public void setLoop(boolean loop) {
        logDebug("setLoop: " + loop);
        if (player != null) {
            player.setLooping(loop);
        }
    }

    @Override
    public void setPlayerView(MTVodPlayerView playerView) {
        logDebug("setPlayerView: " + playerView);
        if (playerView == null) {
            return;
        }
        // 将播放器从原先的parent中移除
        ViewParent parent = player.getParent();
        // Already attached to this view: returning avoids removing and re-adding the same child.
        if (parent == playerView) {
            return;
        }
        // A view can have only one parent, so it is detached before being added elsewhere.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(player);
        }
        // 将播放器add到新的parent中去
        ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        playerView.addView(player, matchParent);
        // 强制触发onLayout
        player.requestLayout();
        playerView.requestLayout();
    }

    private void updatePlayerType() {
        if (player == null) {
            return;
        }
        PlayerType realPlayerType;
        // An Integer hint selects XPLAYER only when it equals that type's ordinal and the XPLAYER
        // feature is on for this bid; any other Integer forces the Android player even with the
        // feature on. Without an Integer hint, null included, the feature switch alone decides.
        if (playerTypeHint instanceof Integer) {
            int apiPlayerType = (int)playerTypeHint;
            logDebug("setPlayerView mPlayerType: " + apiPlayerType);
            if (apiPlayerType == PlayerType.TYPE_XPLAYER.ordinal() && VodFeatureSwitch.isEnabled(bid, LiveFeatures.XPLAYER)) {
                realPlayerType = PlayerType.TYPE_XPLAYER;
            } else {
                realPlayerType = PlayerType.TYPE_ANDROID;
            }
        } else if (VodFeatureSwitch.isEnabled(bid, LiveFeatures.XPLAYER)) {
            realPlayerType = PlayerType.TYPE_XPLAYER;
        } else {
            realPlayerType = PlayerType.TYPE_ANDROID;
        }
        logDebug("setPlayerView get realPlayerType: " + realPlayerType + ", mBid: " + bid);
        player.setPlayerType(realPlayerType);
    }

    @Override
    public void setVodListener(IVodPlayListener listener) {
        logDebug("setVodListener: " + listener);
        vodListener = listener;
        if (progressTracker != null) {
            progressTracker.setListener(listener);
        }
    }

    @Override
    public int startVodPlay(String playUrl) {
        logDebug("startVodPlay playUrl: " + playUrl + ", lastUrl: " + lastUrl);
        // An empty or null URL returns 1 and leaves all state untouched; success returns 0.
        if (TextUtils.isEmpty(playUrl)) {
            return 1;
        }
        // Replaying the same URL keeps firstStart as it is, so 2003 is not sent again unless
        // release has reset the flag.
        if (!playUrl.equals(lastUrl)) {
            // 如果两次播放的URL不一样，表示是第一次播放
            firstStart = true;
        }
        playing = true;

        prepareUrl(playUrl);
        player.start();
        if (progressTracker != null) {
            progressTracker.start();
        }
        return 0;
    }

    private void prepareUrl(String url) {
        // lastUrl is set first because buildPlayerParam builds from it, and the player type is set
        // before the data source is given.
        lastUrl = url;
        updatePlayerType();
        player.setDataSource(buildPlayerParam());
        // Display settings are applied only when a PlayerConfig exists.
        if (player != null && this.config != null) {
            player.setDisplayOpaque(this.config.displayOpaque);
        }
        if (player != null && this.config != null) {
            player.setEnableKeepLastFrame(this.config.enableKeepLastFrame);
        }
    }

    private void configureBuffer() {
        if (player == null || vodConfig == null) {
            return;
        }
        long playBufferSize = vodConfig.getMaxBufferSize();
        // A non-positive or default size falls back to the global setting in kilobytes, e.g. 512
        // becomes 524288 bytes; the size is set only if it is still positive.
        if (playBufferSize <= 0 || playBufferSize == VodPlayConfig.DEFAULT_BUFFER_SIZE) {
            playBufferSize = LiveCoreConfig.getInstance().getMaxBufferSizeKb() * 1024;
        }
        if (playBufferSize > 0) {
            player.setMaxBufferSize(playBufferSize);
        }
        // A positive interval goes to both the player and the progress tracker so they report at
        // the same rate.
        if (vodConfig.getProgressInterval() > 0) {
            player.setProgressCallbackInterval(vodConfig.getProgressInterval());
            if (progressTracker != null) {
                progressTracker.setInterval(vodConfig.getProgressInterval());
            }
        }
    }

    @Override
    public void release() {
        logDebug("release");
        // resetState cancels any pending reconnect and sets firstStart again before the player is
        // released.
        resetState();
        if (player != null) {
            // Unbinding first means no state, seek, size or event callback reaches the listener
            // after release.
            player.setPlayStateCallback(null);
            player.setSeekCompleteCallback(null);
            player.setNetStatusListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setIPlayerEventCallBack(null);
            player.release();
        }
        // Nulling the param makes buildPlayerParam create a fresh one if playback starts again.
        if (playerParam != null) {
            playerParam.release();
            playerParam = null;
        }
        if (progressTracker != null) {
            progressTracker.release();
        }
    }

    @Override
    public Map<String, Object> getCommonInfo() {
        Map<String, Object> map = new HashMap<>();
        // Info ids are passed as given; -1 marks a bitrate or fps the player could not provide.
        long bitrate = player.getLongInfo(20100, -1L);
        float fps = player.getFloatInfo(510100, -1.0F);
        long decoderType = player.getLongInfo(20003, 0L);
        String decoderTypeDes = "none";
        // Decoder type 1 is reported as avcodec, 2 as mediacodec, anything else as none.
        if (decoderType == 1) {
            decoderTypeDes = "avcodec";
        } else if (decoderType == 2) {
            decoderTypeDes = "mediacodec";
        }

        map.put("COMMON_INFO_PLAYER_TYPE", 1);
        map.put("COMMON_INFO_BITRATE", bitrate);
        map.put("COMMON_INFO_FPS", fps);
        map.put("COMMON_INFO_DECODER_TYPE", decoderTypeDes);
        map.put("COMMON_INFO_RESOLUTION", getVideoWidth() + "x" + getVideoHeight());
        return map;
    }

    @Override
    public int getPlayerType() {
        if (player != null) {
            // Returns 1 for XPLAYER, 3 for any other type and 0 when no player exists.
            if (player.getPlayerType() == PlayerType.TYPE_XPLAYER) {
                return 1;
            }
            return 3;
        }
        return 0;
    }

    private void resetState() {
        // Called only from release; the speed returns to 1.0 and the reconnect count is cleared.
        buffering = false;
        firstStart = true;
        playbackSpeed = 1.0F;
        reconnectManager.reset();
    }

    @Override
    public void setOptions(VodOptions config) {

    }

    private void restartPlayback() {
        if (player != null) {
            // Stops the failed session, reapplies buffer and progress settings and sets the source
            // again; buildPlayerParam reuses the existing param when the URL has not changed.
            player.stop();
            configureBuffer();
            player.setDataSource(buildPlayerParam());
            // A player the caller paused is only prepared, not started.
            if (playing) {
                player.start();
            } else {
                player.prepare();
            }
        }
    }

    private void logDebug(String msg) {
        // Each line carries the instance hash and the current URL so logs from several players can
        // be told apart, and goes to both Logcat and Logan.
        String logTag = TAG + ":msg: " + msg + ", player-instance: " + hashCode() + ", playUrl : " + lastUrl;
        Log.d(TAG, logTag);
        Logan.w(logTag, 3);
    }

    private void notifyEvent(int code, String msg, Bundle extra) {
        logDebug("onPlayStateChanged222 eventId: " + code + ", eventMsg: " + msg);
        // The listener is read once so the null check and the call use the same reference.
        IVodPlayListener listener = vodListener;
        if (listener != null) {
            if (extra == null) {
                extra = new Bundle();
            }
            // These keys overwrite any EVT_ID or EVT_MSG already in a passed bundle.
            extra.putInt("EVT_ID", code);
            extra.putString("EVT_MSG", msg);
            listener.onPlayEvent(this, code, extra);
        }
    }

    private VideoPlayerParam buildPlayerParam() {
        if (playerParam != null) {
            // Same URL: the existing param and its cache settings are reused; TextUtils.equals
            // also treats two nulls as equal.
            if (TextUtils.equals(playerParam.getVideoUrl(), lastUrl)) {
                return playerParam;
            }
            // A param built for another URL is released before it is replaced.
            playerParam.release();
        }
        playerParam = new VideoPlayerParam(lastUrl);
        // 是否开启缓存
        boolean useCache = true;
        // Caching is on by default and is turned off only by a PlayerConfig whose useCache is
        // false; a cache config is set only when a PlayerConfig exists.
        if (config != null) {
            CacheConfig cacheConfig = new CacheConfig();
            cacheConfig.setMaxSegmentCount(config.maxSegmentCount);
            cacheConfig.setMaxFileSize(config.maxFileSize);
            cacheConfig.setSegmentSize(config.segmentSize);
            cacheConfig.setMaxDirSize(config.maxDirSize);
            cacheConfig.setMaxCacheDays(config.maxCacheDays);
            cacheConfig.setCustomEnabled(config.customCache);
            playerParam.setCacheConfig(cacheConfig);
            useCache = config.useCache;
        }
        if (useCache) {
            playerParam.enableCache(context, "MRNVideoCache");
        }
        return playerParam;
    }

    /**
     * Display and cache settings read by prepareUrl and buildPlayerParam.
     */
    private static class PlayerConfig {

        boolean useCache; // 总开关，是否开启缓存
        boolean displayOpaque; // 视频内容显示时是否不透明
        boolean enableKeepLastFrame; // 播放停止时，是否保留最后一帧画面

        // 分段缓存-start
        boolean customCache;     // 是否自定义分段缓存配置
        int segmentSize;         // 一个分段缓存文件大小
        int maxSegmentCount;     // 最大分段数
        int maxCacheDays;        // 文件保存最大天数
        int maxFileSize;         // 缓存文件大小限制
        int maxDirSize;          // 缓存目录大小限制
        // 分段缓存-end
    }

    @Override
    public Map<String, Object> getDebugInfo() {
        // An empty map rather than null when no player exists.
        if (player == null) {
            return new HashMap<>();
        }
        return player.getDebugInfo();
    }
}
