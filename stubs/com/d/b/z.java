// Stand-in for the image library's request builder (outside code, not served by any registry): gathers the
// options of one load and starts it into a view or a target.
package com.d.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class z {
    private final p picasso;
    final String source;
    final int resId;
    private int placeholderId;
    private int errorId;
    private int width;
    private int height;
    boolean skipMemoryCache;
    f diskCache = f.ALL;
    private ae loadCallback;
    private p.d priority = p.d.NORMAL;
    private final List<c_2> transformations = new ArrayList<>();
    private Animation animation;
    private aa listener;
    e format = e.PREFER_ARGB_8888;

    z(p picasso, String source, int resId) {
        this.picasso = picasso;
        this.source = source;
        this.resId = resId;
    }

    /** Error image. */
    public z b(int errorResId) {
        errorId = errorResId;
        return this;
    }

    /** Target size. */
    public z b(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public z b(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    public z a(f strategy) {
        diskCache = strategy;
        return this;
    }

    public z a(ae callback) {
        loadCallback = callback;
        return this;
    }

    public z a(p.d priority) {
        this.priority = priority;
        return this;
    }

    public z a(c_2... transforms) {
        transformations.addAll(Arrays.asList(transforms));
        return this;
    }

    /** Placeholder image. */
    public z a(int placeholderResId) {
        placeholderId = placeholderResId;
        return this;
    }

    public z a(Animation anim) {
        animation = anim;
        return this;
    }

    /** No animation when the image is set. */
    public z g() {
        animation = null;
        return this;
    }

    public z a(aa requestListener) {
        listener = requestListener;
        return this;
    }

    /** Loads as a bitmap (for a bitmap target). */
    public z d() {
        return this;
    }

    public z a(e decodeFormat) {
        format = decodeFormat;
        return this;
    }

    /** Loads into the caches only. */
    public void i() {
        picasso.load(this, new p.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, p.b from) {
            }

            @Override
            public void onFailed(Exception e) {
                failed(e);
            }
        });
    }

    public void a(final ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        picasso.load(this, new p.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, p.b from) {
                if (listener != null && listener.a(bitmap, model(), from == p.b.MEMORY, true)) {
                    return;
                }
                view.setImageBitmap(bitmap);
                if (animation != null) {
                    view.startAnimation(animation);
                }
            }

            @Override
            public void onFailed(Exception e) {
                failed(e);
                if (listener != null && listener.a(e, model(), true)) {
                    return;
                }
                if (errorId != 0) {
                    view.setImageResource(errorId);
                }
            }
        });
    }

    public void a(final ad target) {
        target.onPrepareLoad(drawable(placeholderId));
        picasso.load(this, new p.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, p.b from) {
                target.onBitmapLoaded(bitmap, from);
            }

            @Override
            public void onFailed(Exception e) {
                failed(e);
                target.onBitmapFailed(drawable(errorId));
            }
        });
    }

    public void a(final s target) {
        picasso.load(this, new p.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, p.b from) {
                target.onResourceReady(new r(picasso.context.getResources(), bitmap), from);
            }

            @Override
            public void onFailed(Exception e) {
                failed(e);
                target.onLoadFailed(e, drawable(errorId));
            }
        });
    }

    Object model() {
        return source != null ? source : resId;
    }

    String key() {
        StringBuilder key = new StringBuilder(String.valueOf(model())).append('|').append(width).append('x')
                .append(height).append('|').append(format);
        for (c_2 transformation : transformations) {
            key.append('|').append(transformation.a());
        }
        return key.toString();
    }

    Bitmap transform(Bitmap bitmap) {
        Bitmap result = bitmap;
        if (transformations.isEmpty() && width > 0 && height > 0) {
            return Bitmap.createScaledBitmap(result, width, height, true);
        }
        for (c_2 transformation : transformations) {
            result = transformation.transform(result, width, height);
        }
        return result;
    }

    private void failed(Exception e) {
        if (loadCallback != null) {
            loadCallback.a(source, e);
        }
    }

    private Drawable drawable(int id) {
        return id == 0 ? null : picasso.context.getResources().getDrawable(id, null);
    }
}
