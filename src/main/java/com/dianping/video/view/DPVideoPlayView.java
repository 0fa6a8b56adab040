/*
 * Plays one local video file through MediaPlayer onto the base view's SurfaceTexture, sizes the
 * view from the file's metadata, and reports start, progress, end and errors to a
 * PlayerStatusListener. setPlayVideoPath reads the size and rotation. play() either waits for
 * onSurfaceAvailable or creates and prepares a player, and its onPrepared listener then starts
 * playback, seeks first, or runs queued tasks. Seeks end in seekCompleteListener, which applies
 * the one-shot SeekCallback and then starts playback and a fresh progress timer. The
 * CountDownTimer built by createProgressTimer reports progress and runs the divider fade, and it
 * handles end and looping when a start position is in effect; the completion listener handles them
 * otherwise.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.dianping.util.exception.ExceptionUtils;
import com.dianping.video.log.RecorderLogger;
import com.dianping.video.videofilter.gpuimage.Rotation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DPVideoPlayView extends DPVideoBaseView {
    private static final String TAG = "DPVideoPlayView";

    /**
     * Values of playerStatus, as returned by getPlayerStatus. The field starts at 0, the same
     * value as PREPARED, until play() first sets it.
     */
    private static final int PREPARED = 0;
    private static final int PLAYING = 1;
    private static final int STARTED = 2;
    private static final int PAUSED = 3;
    private static final int ERROR = 4;
    private static final int STOPPED = 5;

    // 是否显示黑白进场动画，黑->白
    private boolean needEnterAnimation = false;

    /**
     * When true, onSeekComplete returns right after applying the callback, so playback is not
     * started and no timer is made. The seeks issued by onPrepared, restart, looping and onFinish
     * set it false first, and only a SeekCallback that returns false sets it true.
     */
    private boolean skipSeekComplete = false;
    /**
     * When true, onPrepared seeks back to a saved pausedPosition instead of starting from the
     * beginning or from startPosition.
     */
    private boolean resumeFromPaused = true;
    private boolean autoLayout = true;

    private int seekState = 7;
    /**
     * Start of the played range in ms, with -1 meaning none. createProgressTimer sets it to 0 when
     * no start position is active, so after the first play every later prepare takes the
     * start-position branch of onPrepared.
     */
    private int startPosition = -1;
    /**
     * End of the range used for progress and finishing, in ms. It is set only in
     * createProgressTimer.
     */
    private int duration = -1;
    /**
     * Filled from file metadata in setPlayVideoPath. Until then it stays -1, and adjustLayout
     * returns without changing the layout.
     */
    private int playVideoWidth = -1;
    private int playVideoHeight = -1;
    private String videoPath;
    /**
     * Tick period of the progress timer in ms. A change only reaches the next timer that
     * createProgressTimer builds.
     */
    private int progressInterval = 100;
    /**
     * Position saved by onPause before the player is released, with -1 meaning none. onPrepared
     * resets it to -1 after seeking back to it.
     */
    private int pausedPosition = -1;

    // 存放所有分段的段首位置
    private List<Integer> videoDividers = new ArrayList<>();
    /**
     * Runnables drained in FIFO order by runPendingTasks when the player prepares, in place of the
     * usual start or seek. onError discards them.
     */
    private final Queue<Runnable> pendingTasks = new LinkedList<>();

    /**
     * -1 means no volume was set, so play() leaves a new player at its own default volume.
     */
    private float volume = -1;
    /**
     * Recomputed on each tick from startPosition, and lowered to the current position when
     * playback is before it.
     */
    private int progressStartPosition;
    /**
     * Seek mode used on API 26+ for the seeks to startPosition in onPrepared and onFinish. seekTo
     * uses SEEK_CLOSEST instead.
     */
    private int seekMode = MediaPlayer.SEEK_PREVIOUS_SYNC;

    public DPVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
        // Must run before stop(), which nulls the player; after that, getCurrentPosition would
        // return 0.
        pausedPosition = getCurrentPosition();
        stop();
    }

    /**
     * Only delegates. Playback resumes when play() is called again, and the new player seeks back
     * to pausedPosition once it is prepared.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public int getPlayerStatus() {
        return this.playerStatus;
    }

    /**
     * Stores the path and reads its metadata without touching any player, so a new path takes
     * effect on the next prepare. An empty path is ignored and the previous one is kept.
     */
    public void setPlayVideoPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        this.videoPath = videoPath;

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(videoPath);
            String rotationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(width)) {
                this.playVideoWidth = Integer.parseInt(width);
            }
            String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(height)) {
                this.playVideoHeight = Integer.parseInt(height);
            }
            // A rotation string other than these four leaves rotation at its previous value.
            if (!TextUtils.isEmpty(rotationStr)) {
                if (rotationStr.equals("90")) {
                    this.rotation = Rotation.ROTATION_90;
                } else if (rotationStr.equals("270")) {
                    this.rotation = Rotation.ROTATION_270;
                } else if (rotationStr.equals("180")) {
                    this.rotation = Rotation.ROTATION_180;
                } else if (rotationStr.equals("0")) {
                    this.rotation = Rotation.NORMAL;
                }
            }
        } catch (Exception e) {
            // Metadata failures are logged and swallowed. The path is already stored, and earlier
            // width, height and rotation stay in place.
            e.printStackTrace();
        } finally {
            // The retriever is released on both the success path and the failure path.
            retr.release();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Unmuting sets full volume 1,1 rather than the value from setVolume. Without a player, only
     * the flag is kept, and play() applies it to the next player it creates.
     */
    public void setMute(boolean mute) {
        this.muted = mute;
        if (null != mediaPlayer) {
            if (this.muted) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                mediaPlayer.setVolume(1f, 1f);
            }
        }
    }

    /**
     * 设置播放音量
     *
     * @param volume 0~1
     */
    public void setVolume(float volume) {
        // Stored for players created later. In play(), muted takes precedence over this value.
        this.volume = volume;
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(this.volume, this.volume);
        }
    }

    /**
     * 播放进度回调时长间隔，毫秒
     *
     * @param progressInterval：默认100
     */
    public void setRequestProgressInterval(int progressInterval) {
        // Values of zero or less are ignored.
        if (progressInterval > 0) this.progressInterval = progressInterval;
    }

    public void play() {
        // Runs before any of the checks below, so it is called even when play() returns early.
        onPlaybackStart();

        if (!surfaceAvailable) {
            // onSurfaceAvailable calls play() again when this flag is set.
            playPending = true;
            return;
        }

        // PLAYING means preparation is in progress and STARTED means playback is running; in both
        // cases a second call does nothing.
        if (playerStatus == PLAYING || playerStatus == STARTED) {
            return;
        }

        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        // Marks preparation in progress until onPrepared switches the status to PREPARED.
        playerStatus = PLAYING;
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            // Mute wins over a stored volume; with neither set, the player's default volume stays.
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            } else if (volume != -1) {
                mediaPlayer.setVolume(volume, volume);
            }
            // Only acts when there is no start position, because onPrepared removes this listener
            // otherwise.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (playerStatusListener != null) {
                        playerStatusListener.onPlayEnd();
                    }
                    if (!looping) {
                        // pause() acts only in the STARTED state, where it pauses the player and
                        // cancels the progress timer.
                        pause();
                    } else {
                        skipSeekComplete = false;
                        // Loops from 0 with skipSeekComplete cleared, so onSeekComplete builds a
                        // new progress timer for the next pass.
                        DPVideoPlayView.this.mediaPlayer.seekTo(0);
                        try {
                            DPVideoPlayView.this.mediaPlayer.start();
                        } catch (IllegalArgumentException ex) {
                            ex.printStackTrace();

                            RecorderLogger.getInstance().reportException(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(ex));
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            RecorderLogger.getInstance().reportException(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(ex));
                        }
                    }
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playerStatus = PREPARED;
                    // Attached here, so only seeks made after preparation reach
                    // seekCompleteListener.
                    mp.setOnSeekCompleteListener(seekCompleteListener);
                    if (startPosition >= 0) {
                        hasStartPosition = true;
                        skipSeekComplete = false;
                        // Queued tasks take priority over resuming and starting. In that case
                        // nothing in this listener starts playback or a timer.
                        if (!pendingTasks.isEmpty()) {
                            // 执行排队中的任务
                            runPendingTasks();
                        } else if (resumeFromPaused && pausedPosition >= 0) {
                            // resume from the position saved in onPause
                            seekTo(pausedPosition, new SeekCallback() {
                                @Override
                                public boolean shouldResumeAfterSeek() {
                                    return true;
                                }
                            });
                            // Cleared right away, so a later prepare does not seek back to the
                            // same point again.
                            pausedPosition = -1;
                        } else {
                            // Playback and the timer start in onSeekComplete once this seek
                            // finishes.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mp.seekTo(startPosition, seekMode);
                            } else {
                                mp.seekTo(startPosition);
                            }
                        }
                        // From here on, the end of the range is handled by the timer's onFinish
                        // instead of the completion listener.
                        mp.setOnCompletionListener(null);
                    } else {
                        hasStartPosition = false;
                        if (!pendingTasks.isEmpty()) {
                            // 执行排队中的任务
                            runPendingTasks();
                        } else if (resumeFromPaused && pausedPosition >= 0) {
                            // resume from the position saved in onPause
                            seekTo(pausedPosition, new SeekCallback() {
                                @Override
                                public boolean shouldResumeAfterSeek() {
                                    return true;
                                }
                            });
                            pausedPosition = -1;
                        } else {
                            try {
                                mp.start();
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();

                                RecorderLogger.getInstance().reportException(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(ex));
                            } catch (Exception ex) {
                                ex.printStackTrace();

                                RecorderLogger.getInstance().reportException(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(ex));
                            }
                            if (playerStatusListener != null) {
                                playerStatusListener.onPlayStart();
                            }
                            // Set after start(), so a following pause() finds STARTED and acts.
                            playerStatus = STARTED;

                            try {
                                // With no start position, this timer resets duration to the full
                                // length and sets startPosition to 0.
                                createProgressTimer().start();
                            } catch (RuntimeException e) {
                                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                                RecorderLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // ERROR makes seekTo ignore later calls until a new player replaces this one.
                    playerStatus = ERROR;
                    seekState = 8;
                    synchronized (pendingTasks) {
                        pendingTasks.clear();
                    }
                    if (playerStatusListener != null) {
                        playerStatusListener.onError2(what, extra);
                    }
                    Log.d(TAG, " on error what=" + what + " extra=" + extra);
                    // Returning false lets MediaPlayer go on to call its completion listener, if
                    // one is still set.
                    return false;
                }
            });

            // Wraps the base view's texture; this local Surface object is released right after it
            // is passed to the player.
            Surface s = new Surface(surfaceTexture);
            try {
                mediaPlayer.setSurface(s);
            } catch (Exception e) {
                e.printStackTrace();

                RecorderLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                // restart() retries through stop() and play(), because nothing is playing yet,
                // unless the base view's playable flag is false.
                restart();
            }
            s.release();
            try {
                // prepareAsync returns at once; the flow continues in onPrepared, or in onError if
                // preparation fails.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();

                RecorderLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                restart();
            }
        } else {
            // The player already exists, for example after pause(). It is resumed in place and a
            // new timer is started, with no new preparation.
            playerStatus = STARTED;

            if (null != playerStatusListener) {
                playerStatusListener.onPlayStart();
            }
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();

                RecorderLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                // An IllegalStateException means the player cannot start in its current state, so
                // it is rebuilt through restart() and the timer step is skipped.
                restart();
                return;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();

                RecorderLogger.getInstance().reportException(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(ex));
            } catch (Exception ex) {
                ex.printStackTrace();

                RecorderLogger.getInstance().reportException(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(ex));
            }

            try {
                createProgressTimer().start();
            } catch (RuntimeException e) {
                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                RecorderLogger.getInstance().log(DPVideoPlayView.class, TAG, "e = " + ExceptionUtils.getStackTraceString(e));
                e.printStackTrace();
            }
        }
        Log.d(TAG, " play video");
    }

    /**
     * Listeners are detached before release so the released player cannot call back into this
     * view. The progress timer is not cancelled here; its next tick finds the player null and
     * cancels itself.
     */
    public synchronized void stop() {
        onPlaybackStop();
        if (null != mediaPlayer) {
            playerStatus = STOPPED;
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Log.d(TAG, " stop video");
        }
    }

    public void pause() {
        // A no-op in every other state, including while the player is still preparing.
        if (playerStatus == STARTED) {
            onPlaybackStop();
            if (null != mediaPlayer) {
                mediaPlayer.pause();
                playerStatus = PAUSED;
            }

            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            Log.d(TAG, " pause video");
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * If the player is playing, it seeks back to the range start and onSeekComplete rebuilds the
     * timer. Otherwise the player is torn down and prepared again.
     */
    public void restart() {
        if (!playable) {
            return;
        }
        if (isPlaying()) {
            int startPos = 0;
            if (hasStartPosition) {
                startPos = startPosition;
            }
            Log.d(TAG, "startPos:" + startPos);
            skipSeekComplete = false;
            mediaPlayer.seekTo(startPos);
        } else {
            Log.d(TAG, "stopVideo and playVideo");
            stop();
            play();
        }
        Log.d(TAG, " restart video");
    }

    public void seekTo(final int msec, SeekCallback seekCallback) {
        // Ignored for negative positions, after an error, and when there is no player. The
        // callback replaces any earlier one.
        if (msec < 0 || playerStatus == ERROR || null == mediaPlayer) {
            return;
        }
        this.seekCallback = seekCallback;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // SEEK_CLOSEST lands on the requested frame rather than on the sync frame used by
                // seekMode.
                mediaPlayer.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(msec);
            }
            Log.d(TAG, " seekto msec=" + msec);
        } catch (IllegalStateException ex) {
            // A seek the player rejects, for example before preparation, is swallowed, and the
            // callback stays stored until the next seek completes.
            ex.printStackTrace();
        }
    }

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            // The callback is applied before the skip check, because its result sets
            // skipSeekComplete. A false result returns here without starting playback or a new
            // timer.
            seekState = 7;
            applySeekCallback();
            if (skipSeekComplete) {
                Log.d(TAG, " seek complete and return");
                return;
            }

            // A seek made during playback keeps playing. In both cases a new timer is built below.
            if (isPlaying()) {
                Log.d(TAG, " seek complete and keep playing");
            } else {
                try {
                    mediaPlayer.start();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                    RecorderLogger.getInstance().reportException(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(ex));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    RecorderLogger.getInstance().reportException(DPVideoPlayView.class, TAG, ExceptionUtils.getStackTraceString(ex));
                }
                playerStatus = STARTED;
                if (playerStatusListener != null) {
                    playerStatusListener.onPlayStart();
                }
                Log.d(TAG, " seek complete and start play");
            }

            try {
                // Rebuilt after every seek this listener acts on, so the countdown length matches
                // the new position.
                createProgressTimer().start();
            } catch (RuntimeException e) {
                Log.d(TAG, "ABRepeatingCountDownTimer start fail");
                e.printStackTrace();
            }
        }
    };

    /**
     * Consulted once, by the next seek completion: true starts playback and a timer, false leaves
     * the player where the seek put it.
     */
    public interface SeekCallback {
        boolean shouldResumeAfterSeek();
    }

    private SeekCallback seekCallback;

    public void setPlayerStatusListener(PlayerStatusListener listener) {
        this.playerStatusListener = listener;
    }

    private PlayerStatusListener playerStatusListener;

    private boolean looping;
    private boolean muted;
    /**
     * Set when play() runs before the surface exists.
     */
    private boolean playPending;
    private int playerStatus;
    private MediaPlayer mediaPlayer;
    /**
     * In adjustLayout, square takes precedence over the two aspect-ratio flags.
     */
    private boolean square;
    private boolean videoW3H4;
    private boolean videoW4H3;
    private boolean fullMode;
    /**
     * Set only by onSurfaceAvailable; play() defers until it is true.
     */
    private boolean surfaceAvailable;
    /**
     * At most one live timer: createProgressTimer cancels the previous one before making a new
     * one.
     */
    private CountDownTimer progressTimer;
    /**
     * True when onPrepared found startPosition at 0 or more. It decides whether the timer or the
     * completion listener handles the end.
     */
    private boolean hasStartPosition;

    public interface PlayerStatusListener {
        void onPlayStart();

        /**
         * Gets the fraction of the range from startPosition to duration that has been played.
         */
        void onProgress(float progress);

        void onError2(int what, int extra);

        void onPlayEnd();
    }

    public void setSquare(boolean square) {
        this.square = square;
    }

    /**
     * The 3:4 and 4:3 flags are mutually exclusive; setting either one true clears the other.
     */
    public void setVideoW3H4(boolean videoW3H4) {
        this.videoW3H4 = videoW3H4;
        if (videoW3H4) {
            videoW4H3 = false;
        }
    }

    public void setVideoW4H3(boolean videoW4H3) {
        this.videoW4H3 = videoW4H3;
        if (videoW4H3) {
            videoW3H4 = false;
        }
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }

    public int getPlayVideoWidth() {
        return playVideoWidth;
    }

    public int getPlayVideoHeight() {
        return playVideoHeight;
    }

    @Override
    protected int getVideoWidth() {
        return playVideoWidth;
    }

    @Override
    protected int getVideoHeight() {
        return playVideoHeight;
    }

    public int getVideoRotation() {
        // Returns the rotation as an int from Rotation, or 0 when no rotation has been read.
        return rotation != null ? rotation.asInt() : 0;
    }

    @Override
    protected void onSurfaceAvailable() {
        surfaceAvailable = true;
        if (autoLayout) {
            adjustLayout();
        }
        // Completes a play() call that arrived before the surface existed.
        if (playPending) {
            play();
        }
    }

    private CountDownTimer createProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (hasStartPosition) {
            // With a start position, the end is the smaller of the stored end and the file length;
            // for example, 12000 and 15000 give 12000.
            duration = duration <= mediaPlayer.getDuration() ? duration : mediaPlayer.getDuration();
        } else {
            duration = mediaPlayer.getDuration();
            startPosition = 0;
        }

        // Example: with duration 10000 and current position 2500, the timer runs for 7500 ms,
        // ticking every progressInterval ms.
        int allDuration = duration - getCurrentPosition();

        progressTimer = new CountDownTimer(allDuration, this.progressInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null == mediaPlayer) {
                    Log.d(TAG, " mediaplayer has been destoryed, cancel countdown timer");
                    cancel();
                } else {
                    // The end of the range was reached before the countdown ran out.
                    if (mediaPlayer.getCurrentPosition() >= duration) {
                        if (playerStatusListener != null) {
                            playerStatusListener.onProgress(1.0f);
                        }
                        cancel();
                        // After cancel() the timer no longer calls onFinish itself, so it is
                        // called here; the rest of this tick still runs.
                        onFinish();
                    }
                }

                if (playerStatusListener != null && playerStatus == STARTED) {
                    progressStartPosition = startPosition;
                    if (getCurrentPosition() < progressStartPosition) {
                        progressStartPosition = getCurrentPosition();
                    }
                    // Example: start 2000, current 5000, duration 10000 gives 3000 / 8000 = 0.375.
                    // A position before the start gives 0 instead of a negative value.
                    playerStatusListener.onProgress((getCurrentPosition() - progressStartPosition) * 1.0f / (duration - progressStartPosition));
                }

                if (needEnterAnimation) {
                    int currentPosition = getCurrentPosition();

                    // only the first divider within 100ms of the current position triggers the animation
                    for (Integer dividerPosition : videoDividers) {
                        // Example: with a divider at 3000, a tick at 3040 starts the fade and a
                        // tick at 3140 does not.
                        if (currentPosition >= dividerPosition && currentPosition < dividerPosition + 100) {
                            startFadeAnimation(0.0f, 1.0f, 1000L);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Loops only the start-position case here; without a start position, the
                // completion listener loops instead. Clearing skipSeekComplete lets onSeekComplete
                // build the next timer.
                if (looping && hasStartPosition && mediaPlayer != null) {
                    skipSeekComplete = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(startPosition, seekMode);
                    } else {
                        mediaPlayer.seekTo(startPosition);
                    }
                }
                if (playerStatusListener != null) {
                    playerStatusListener.onProgress(1.0f);
                }
                if (hasStartPosition) {
                    // Without a start position, onPlayEnd comes from the completion listener
                    // instead.
                    if (playerStatusListener != null) {
                        playerStatusListener.onPlayEnd();
                    }
                }
                if (hasStartPosition && !looping) {
                    // A non-looping range ends by releasing the player.
                    stop();
                }
                Log.d(TAG, " countdown timer finish");
            }
        };
        return progressTimer;
    }

    /**
     * Stores the target size in layoutWidth and layoutHeight, then posts requestLayout through the
     * view's context. That context must be an Activity, or the cast fails.
     */
    public void adjustLayout() {
        if (playVideoWidth < 0 || playVideoHeight < 0) {
            return;
        }

        int width;
        int height;
        // An explicit layout size takes precedence over the measured size.
        if (layoutWidth > 0 && layoutHeight > 0) {
            width = layoutWidth;
            height = layoutHeight;
        } else {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        }

        if (square) {
            // Square uses the shorter side; for example, 1080 by 1600 gives 1080 by 1080.
            width = width < height ? width : height;
            layoutWidth = width;
            layoutHeight = width;
        } else if (videoW3H4 && width > 0) {
            layoutWidth = width;
            // Example: width 900 gives height 1200 for 3:4 and 675 for 4:3.
            layoutHeight = width * 4 / 3;
        } else if (videoW4H3 && width > 0) {
            layoutWidth = width;
            layoutHeight = width * 3 / 4;
        } else {
            int dstWidth = playVideoWidth;
            int dstHeight = playVideoHeight;
            // For 90 and 270 degrees, the displayed frame's sides are swapped, so 1920 by 1080
            // becomes 1080 by 1920.
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                dstWidth = playVideoHeight;
                dstHeight = playVideoWidth;
            }

            if (fullMode) {
                layoutWidth = width;
                // Full mode fills the width and caps the height; for example, 1080 wide with a
                // 1080 by 1920 frame gives 1920, capped to a 1600 view height.
                int installH = (int) (width * (dstHeight * 1.0f / dstWidth) + 0.5f);
                layoutHeight = installH <= height ? installH : height;
            } else {
                // Fits inside the view along the limiting side. For example, a 1080 by 1920 frame
                // in 1080 by 1600 compares 1.0 with 1.2, so the height is 1600 and the width is
                // 1600 × 0.5625 = 900.
                if (dstWidth * 1.0f / width > dstHeight * 1.0f / height) {
                    layoutWidth = width;
                    layoutHeight = (int) (width * (dstHeight * 1.0f / dstWidth) + 0.5f);
                } else {
                    layoutHeight = height;
                    layoutWidth = (int) (height * (dstWidth * 1.0f / dstHeight) + 0.5f);
                }
            }
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Drains the queue under its lock, running each task once in insertion order.
     */
    public void runPendingTasks() {
        if (!pendingTasks.isEmpty()) {
            synchronized (pendingTasks) {
                while (!pendingTasks.isEmpty()) {
                    pendingTasks.poll().run();
                }
            }
        }
    }

    /**
     * Returns the callback's result and stores its negation in skipSeekComplete. Without a callback,
     * skipSeekComplete keeps its previous value.
     */
    private boolean applySeekCallback() {
        boolean keepPlaying = false;
        if (seekCallback != null) {
            synchronized (seekCallback) {
                if (seekCallback != null) {
                    keepPlaying = seekCallback.shouldResumeAfterSeek();
                    skipSeekComplete = !keepPlaying;
                }
            }
        }
        // Cleared so that each callback applies to a single seek completion.
        seekCallback = null;
        return keepPlaying;
    }

    /**
     * 设置是否显示进入黑->白动画
     *
     * @param showAnimation 是否显示
     */
    public void setNeedVideoEnterAni(boolean showAnimation) {
        // When on, each progress tick that lands within 100 ms after a divider fades the view from
        // 0 to 1 over 1000 ms.
        needEnterAnimation = showAnimation;
    }

    /**
     * Returns the field's own list, so callers fill it directly with segment start positions in
     * ms.
     */
    public List<Integer> getVideoDividers() {
        return videoDividers;
    }
}
