/*
 * Shows a video's cover, identified by a file path, a media store id or both, and loads it off the
 * UI thread. Setting an identifier clears the view and, while attached, calls fetchVideoCover,
 * which applies a hit from the shared LruCache or else records the key in fetchingKeys and hands a
 * CoverFetchTask to the supplied executor. The task tries a media store thumbnail, then a frame
 * from the file, caches the result, clears the key, and posts the bitmap or the default resource
 * back only if the view still shows the same video.
 */
package com.dianping.video.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dianping.util.exception.ExceptionUtils;
import com.dianping.video.R;
import com.dianping.video.log.RecorderLogger;

import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 视频封面ImageView，提供异步获取视频封面的功能。
 */
public class VideoCoverImageView extends ImageView{

    /**
     * The hash code tells instances apart when several views log at once.
     */
    final String logTag = "VideoCoverImageView@" + this.hashCode();

    /**
     * Read by executor threads to check whether a finished fetch still matches what the view
     * shows, hence volatile.
     */
    volatile String videoPath = null;
    volatile int videoId = 0;


    /**
     * 正在取封面的Key
     */
    final ConcurrentSkipListSet<String> fetchingKeys = new ConcurrentSkipListSet<>();


    /**
     * 封面内存缓存，Key由buildKey(videoPath, videoId)生成
     */
    private LruCache<String, Bitmap> cacheManager;

    /**
     * The setters fetch only while this is true; onAttachedToWindow starts the fetch for a video
     * bound while detached.
     */
    volatile boolean attached = false;

    /**
     * Fetches are submitted here; while it is null no cover task runs.
     */
    private ThreadPoolExecutor coverExecutor;

    private int defaultCoverResId = 0;

    // 圆角处理
    private boolean roundedCorners = false;
    private Paint paint;
    private Path clipPath;
    private int cornerRadius;
    private RectF bounds = new RectF();

    public VideoCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.VideoCoverImageView);
        if (null != typedArray) {
            // Zero means no default cover, so a failed fetch leaves the view empty.
            defaultCoverResId = typedArray.getResourceId(R.styleable.VideoCoverImageView_defaultcover, 0);
            typedArray.recycle();
        }
    }

    public void setCacheManager(LruCache<String, Bitmap> cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setVideoPath(String videoPath) {
        Log.d(logTag, "setVideoPath video path=" + videoPath + " is attached=" + attached);
        // A null or unchanged path is ignored, so rebinding the same video keeps its cover and
        // starts no fetch.
        if (null == videoPath || videoPath.equals(this.videoPath)) {
            return;
        }
        resetCover();
        this.videoPath = videoPath;
        if (attached) {
            fetchVideoCover();
        }
    }

    public void setVideoId(int videoId) {
        Log.d(logTag, "setVideoId video id=" + videoId + " is attached=" + attached);
        // Zero is treated as no id, matching the value resetCover stores.
        if (0 == videoId || videoId == this.videoId) {
            return;
        }
        resetCover();
        this.videoId = videoId;
        if (attached) {
            fetchVideoCover();
        }
    }

    private void resetCover() {
        // Clearing both identifiers and the bitmap makes any result for the previous video fail
        // the key check and be dropped.
        this.videoPath = null;
        this.videoId = 0;
        this.setImageBitmap(null);
    }

    public void setCoverExecutor(ThreadPoolExecutor coverExecutor) {
        this.coverExecutor = coverExecutor;
    }

    public void setCorner(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        roundedCorners = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundedCorners) {
            if (null == paint) {
                paint = new Paint();
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setDither(true);
                paint.setAntiAlias(true);
            }
            if (null == clipPath) {
                clipPath = new Path();
            }
            // The clip path is rebuilt on each draw from the current size, so a resized view keeps
            // its corners; save and restore confine the clip to the image drawing.
            bounds.set(0, 0, this.getWidth(), this.getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CCW);

            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else{
            super.onDraw(canvas);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(logTag, "onAttachedToWindow");
        attached = true;

        // Skips a new fetch while a task for the same key is unfinished; fetchVideoCover itself
        // returns early when no identifier is set.
        if (!fetchingKeys.contains(buildKey(videoPath, videoId))) {
            fetchVideoCover();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(logTag, "onDetachedFromWindow");
        attached = false;
    }

    private void fetchVideoCover() {
        Log.d(logTag, "fetchVideoCover video path=" + videoPath + " video id=" + videoId);
        if (null == videoPath && 0 == videoId) {
            return;
        }

        // check cache
        if (null != cacheManager) {
            // A cache hit is applied on the calling thread and never touches fetchingKeys.
            Bitmap cover = cacheManager.get(buildKey(videoPath, videoId));
            if (null != cover) {
                this.setImageBitmap(cover);
                return;
            }
        }


        // Marked before submitting, so an attach while the task runs does not queue a duplicate.
        fetchingKeys.add(buildKey(videoPath, videoId));
        if (null != coverExecutor) {
            coverExecutor.execute(new CoverFetchTask(videoPath, videoId));
        }
    }

    public static String buildKey(String videoPath, int videoId){
        // A null path is concatenated as text: buildKey(null, 42) gives "null#42" and
        // buildKey("/a.mp4", 0) gives "/a.mp4#0".
        return videoPath+"#"+videoId;
    }

    private class CoverFetchTask implements Runnable {

        /**
         * Copies taken at submit time, so the result is keyed to the requested video even if the
         * view moves on.
         */
        private String path;
        private int videoId;

        public CoverFetchTask(String path, int videoId) {
            this.path = path;
            this.videoId = videoId;
        }

        @Override
        public void run() {
            Log.d(logTag, "start to fetch video cover. video path=" + path + " video id=" + videoId);

            // try MediaStore thumbnails first
            Bitmap cover = null;
            // The media store lookup needs an id; RGB_565 uses two bytes per pixel instead of the
            // four of ARGB_8888.
            if (0 != videoId) {
                ContentResolver cr = VideoCoverImageView.this.getContext().getContentResolver();
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDither = false;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    cover = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId,
                            MediaStore.Video.Thumbnails.MINI_KIND, opts);
                }catch (Exception e){
                    e.printStackTrace();
                    RecorderLogger.getInstance().log(VideoCoverImageView.class,"VideoCoverImageView","fail to get thumbnail for file:"
                            + path + " videoId:" + videoId + ExceptionUtils.getStackTraceString(e));
                }
            }


            // try retriever
            if (null == cover && null != path) {
                // Falls back to a frame decoded from the file path; the retriever is released in
                // finally even when decoding throws.
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                    cover = retriever.getFrameAtTime();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (retriever != null) {
                        try { retriever.release(); } catch (Exception ignored) { }
                    }
                }
            }

            if (null != cover) {

                if (null != VideoCoverImageView.this.cacheManager) {
                    // Cached under the task's own key even when the view has moved on, so a later
                    // bind to that video hits the cache.
                    VideoCoverImageView.this.cacheManager.put(buildKey(path,videoId), cover);
                }

                // Cleared before reading attached, so a reattach either finds the key gone or is seen below.
                fetchingKeys.remove(buildKey(path,videoId));

                // Checked here on the worker thread and again in the posted runnable, since the
                // identifiers can change before the UI thread runs it.
                if (buildKey(path,videoId).equals(buildKey(VideoCoverImageView.this.videoPath,VideoCoverImageView.this.videoId))) {

                    if (VideoCoverImageView.this.attached) {
                        final Bitmap coverBitmap = cover;
                        VideoCoverImageView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (buildKey(path,videoId).equals(buildKey(VideoCoverImageView.this.videoPath,VideoCoverImageView.this.videoId))) {
                                    VideoCoverImageView.this.setImageBitmap(coverBitmap);
                                }
                            }
                        });
                    } else {
                        Log.d(logTag, "no longer attached");
                    }
                } else {
                    Log.d(logTag, "video id or video path is changed");
                }
            } else {
                // use default cover
                if (0 != defaultCoverResId) {
                    // The default is applied only if the view still shows the video that failed.
                    VideoCoverImageView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (buildKey(path,videoId).equals(buildKey(VideoCoverImageView.this.videoPath,VideoCoverImageView.this.videoId))) {
                                VideoCoverImageView.this.setImageResource(defaultCoverResId);
                            }
                        }
                    });
                }
                Log.w(logTag, "fail to get video cover. video path=" + path + " video id=" + videoId);

                // Cleared on failure too, so a later attach can try again.
                fetchingKeys.remove(buildKey(path,videoId));
            }

            Log.d(logTag, "finish fetching video cover. video path=" + path + " video id=" + videoId);
        }

    }
}
