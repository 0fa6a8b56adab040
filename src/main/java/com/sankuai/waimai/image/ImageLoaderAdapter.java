/*
 * Turns each mtimageloader request into a z obtained from p.f(...) and starts the load, unless a
 * handler from a_2.h() takes the request instead. loadRequest drives the steps:
 * buildPicassoRequest picks the source through createRequest and then applies priority, size,
 * caching and the shared loadCallback. applyTransformations then adds bitmap transforms, and
 * exactly one of three paths delivers the result: as a bitmap, into an ImageView, or to the
 * request's l() listener. The errorListener given at construction is shared by every request. It
 * hears of failures from loadCallback with type 0, and from loadRequest with type 1 when no z can
 * be built.
 */
package com.sankuai.waimai.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.d.b.aa;
import com.d.b.ad;
import com.d.b.ae;
import com.d.b.c_2;
import com.d.b.e;
import com.d.b.f;
import com.d.b.p;
import com.d.b.r;
import com.d.b.s;
import com.d.b.z;
import com.sankuai.meituan.mtimageloader.utils.BitmapTransformation;

import java.util.HashMap;

public class ImageLoaderAdapter implements com.sankuai.meituan.mtimageloader.b.b {

    /**
     * May be null; each place that calls it checks for null at that moment.
     */
    private ImageErrorListener errorListener;

    /**
     * Created once per adapter and attached to every z that buildPicassoRequest returns, so its
     * type-0 reports cover all requests.
     */
    private ae loadCallback;

    public ImageLoaderAdapter(){
        // Builds an adapter whose failures reach no listener.
        this(null);
    }

    public ImageLoaderAdapter(ImageErrorListener imageErrorListener) {
        errorListener = imageErrorListener;
        loadCallback = new ae() {
            @Override
            public void a(String url, Throwable throwable) {
                if (errorListener != null) {
                    errorListener.onError(url, 0, throwable);
                }
            }
        };
    }

    /**
     * When a_2.h() returns a handler, the request goes to it with a new callback object and
     * nothing is loaded here; otherwise loadRequest runs.
     */
    @Override
    public void a(final com.sankuai.meituan.mtimageloader.a.b request) {
        // Hand the request to the configured handler when one is set
        if (com.sankuai.meituan.mtimageloader.a.a_2.h() != null) {
            com.sankuai.meituan.mtimageloader.a.a_2.h().a(request, new com.sankuai.meituan.mtimageloader.b.a_2.a_3() {

            });
        } else {
            loadRequest(request);
        }
    }

    private void loadRequest(com.sankuai.meituan.mtimageloader.a.b request) {
        // 1. 构建请求
        z creator = buildPicassoRequest(request);
        // Reached when createRequest found no source, or found headers while a_2.i() is false.
        // Code 1 goes to the error callback, which wins over the success callback's b(); the
        // bitmap callback and errorListener are told as well.
        if (creator == null) {
            com.sankuai.meituan.mtimageloader.a.b.c successCallback = request.x();
            com.sankuai.meituan.mtimageloader.a.b.d errorCallback = request.y();
            String errorMsg = com.sankuai.meituan.mtimageloader.a.a_2.a()
                    .getString(ResourceIds.StringRes2.load_fail_desc_type_illegal_argument);
            if (errorCallback != null) {
                errorCallback.a(1, new IllegalArgumentException(errorMsg));
            } else if (successCallback != null) {
                successCallback.b();
            }

            if (request.r() != null) {
                request.r().a();
            }
            if (errorListener != null) {
                errorListener.onError(request.m(),
                        1,
                        new IllegalArgumentException(errorMsg));
            }
            return;
        }

        // 2. 应用配置
        applyTransformations(request, creator);

        // Load as bitmap, into the ImageView target, or through callbacks
        if (request.a()) {
            // A true a() wins even when k() is also set, so an ImageView target is then ignored.
            loadIntoBitmapCallback(request, creator);
        } else if (request.k() != null) {
            loadIntoTarget(request, creator);
        } else {
            loadIntoCallbacks(request, creator);
        }
    }

    /**
     * Returns null only when createRequest does; otherwise the same z after settings are applied.
     */
    private z buildPicassoRequest(com.sankuai.meituan.mtimageloader.a.b request) {
        z creator = createRequest(request);

        if (creator == null) {
            return null;
        }

        applyPriority(request, creator);

        // Only a positive e() is applied here; the same value is also a load source in
        // createRequest and the first choice for RequestListener's error image.
        if (request.e() > 0) {
            creator.b(request.e());
        }

        // Both s() and t() must be positive; either one alone leaves the size unset.
        if (request.s() > 0 && request.t() > 0) {
            creator.b(request.s(), request.t());
        }

        // 不存在内存缓存
        if (!request.d()) {
            creator.b(true);
        }
        // When c() is false the policy is NONE whatever b() holds; otherwise getDiskCachePolicy
        // chooses it from b().
        if (request.c()) {
            creator.a(getDiskCachePolicy(request.b()));
        } else {
            creator.a(f.NONE);
        }

        // Attached last, so every z this method returns reports its failures through loadCallback.
        creator.a(loadCallback);
        return creator;
    }

    /**
     * A null or empty url gives NONE. A url longer than five characters that ends in .gif,
     * compared without case, gives SOURCE: for "img/a.GIF" (9 chars), substring(5) is ".GIF".
     * Every other url, "a.gif" (5 chars) included, gives ALL.
     */
    public static f getDiskCachePolicy(String url) {
        if (TextUtils.isEmpty(url)) {
            return f.NONE;
        }
        int length = url.length();
        if (length > 5 && url.substring(length - 4).equalsIgnoreCase(".gif")){
            return f.SOURCE;
        }
        return f.ALL;
    }

    /**
     * The global transformation from a_2.c(), when present, is added in its own call before the
     * request's transformations.
     */
    private void applyTransformations(com.sankuai.meituan.mtimageloader.a.b request, z creator) {
        BitmapTransformation[] transformations = request.v();
        if (com.sankuai.meituan.mtimageloader.a.a_2.c() != null) {
            creator.a(new Transformation(com.sankuai.meituan.mtimageloader.a.a_2.c()));
        }
        // 应用自定义的transformation
        if (transformations != null && transformations.length > 0) {
            Transformation[] wrappers = new Transformation[transformations.length];
            String[] cacheKeys;
            // Without cache keys, each wrapper's key is its class name alone. With keys,
            // cacheKeys[i] is paired with transformations[i], so the key array is read at every
            // transformation index.
            if ((cacheKeys = request.w()) == null || cacheKeys.length == 0) {
                for (int i = 0; i < transformations.length; i++) {
                    wrappers[i] = new Transformation(transformations[i]);
                }
            } else {
                for (int i = 0; i < transformations.length; i++) {
                    wrappers[i] = new Transformation(transformations[i], cacheKeys[i]);
                }
            }
            // All of the request's transformations go in one call, in array order.
            creator.a(wrappers);
        }
    }

    private void loadIntoTarget(com.sankuai.meituan.mtimageloader.a.b request, z creator) {
        // 1. 添加占位图，不设errorResId，errorResId在加载失败的情况下，通过RequestListener设置
        if (request.i() != 0) {
            // A placeholder id of 0 means none is set.
            creator.a(request.i());
        }
        // 2. 添加动画
        applyAnimation(request, creator);
        // A new listener per load; it shows the error image and reports to the request's
        // callbacks.
        RequestListener listener = new RequestListener(request, errorListener);
        // 3. 加入目标和回调
        try {
            creator.a(listener).a(request.k());
        } catch (OutOfMemoryError memoryError) {
            com.sankuai.meituan.mtimageloader.utils.b.a(memoryError);
            // If attaching the listener or starting the load runs out of memory, the error is
            // logged. The listener's failure method is then called directly with an
            // IllegalStateException and a null model, so the error image and callbacks run as for
            // a failed load.
            listener.a(new IllegalStateException(memoryError), null, false);
        }
    }

    /**
     * Used when a() is false and k() is null, so results go only to l() and the request's
     * callbacks, and no error image is set.
     */
    private void loadIntoCallbacks(final com.sankuai.meituan.mtimageloader.a.b request,
                                   z creator) {

        if (request.i() != 0) {
            creator.a(request.i());
        }

        // 2. 添加动画
        applyAnimation(request, creator);

        try {
            // An l() that is a utils.a_2 receives a Bitmap through an ad target; any other l()
            // receives the r resource through an s target.
            if (request.l() instanceof com.sankuai.meituan.mtimageloader.utils.a_2) {
                creator.a(new ad() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, p.b from) {
                        // On success the bitmap callback r() runs first, then the error-or-success
                        // callback, and l() last.
                        com.sankuai.meituan.mtimageloader.a.b.a_2 bitmapCallback = request.r();
                        if (bitmapCallback != null) {
                            bitmapCallback.a(bitmap);
                        }
                        if (request.y() != null) {
                            request.y().a();
                        } else if (request.x() != null) {
                            request.x().a();
                        }
                        request.l().a(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {
                        // Failure runs in reverse order: l() first, then the callbacks with type 0
                        // and a bare Exception, and the bitmap callback last.
                        request.l().a();
                        if (request.y() != null) {
                            request.y().a(0, new Exception());
                        } else if (request.x() != null) {
                            request.x().b();
                        }
                        com.sankuai.meituan.mtimageloader.a.b.a_2 bitmapCallback = request.r();
                        if (bitmapCallback != null) {
                            bitmapCallback.a();
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                });
            } else {
                creator.a(new s() {
                    @Override
                    public void onResourceReady(r resource, p.b from) {
                        // Unlike the bitmap target, this path never calls r().
                        request.l().a(resource);
                        if (request.y() != null) {
                            request.y().a();
                        } else if (request.x() != null) {
                            request.x().a();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable drawable) {
                        request.l().a();
                        if (request.y() != null) {
                            // The load's own exception is passed on with type 0.
                            request.y().a(0, e);
                        } else if (request.x() != null) {
                            request.x().b();
                        }
                    }
                });
            }
        } catch (OutOfMemoryError memoryError) {
            // An out-of-memory error here is only logged; neither l() nor the callbacks are told.
            com.sankuai.meituan.mtimageloader.utils.b.a(memoryError);
        }
    }

    private void loadIntoBitmapCallback(com.sankuai.meituan.mtimageloader.a.b request,
                                        z creator) {
        com.sankuai.meituan.mtimageloader.a.b.a_2 bitmapCallback = request.r();
        // Without a bitmap callback, only creator.i() is called and the method returns.
        if (bitmapCallback == null) {
            creator.i();
            return;
        }

        com.sankuai.meituan.mtimageloader.a.b.c successCallback = request.x();
        com.sankuai.meituan.mtimageloader.a.b.d errorCallback = request.y();

        // A g() of 0 asks for PREFER_ARGB_8888; any other value, such as 1, asks for
        // PREFER_RGB_565.
        creator.d()
                .a(request.g() == 0 ? e.PREFER_ARGB_8888 : e.PREFER_RGB_565)
                .a(new BitmapCallback(bitmapCallback, successCallback, errorCallback));
    }

    /**
     * Maps q() of 1 to LOW, 2 to NORMAL and 3 to HIGH; 4 and any other value, including 0 or
     * negatives, map to IMMEDIATE.
     */
    private void applyPriority(com.sankuai.meituan.mtimageloader.a.b request, z creator) {
        switch (request.q()) {
            case 1:
                creator.a(p.d.LOW);
                break;
            case 2:
                creator.a(p.d.NORMAL);
                break;
            case 3:
                creator.a(p.d.HIGH);
                break;
            case 4:
            default:
                creator.a(p.d.IMMEDIATE);
                break;
        }
    }

    /**
     * An n() of 1 loads animation resource o() with the context from a_2.a(); 2 passes p() as is;
     * 4 calls g(); any other value, such as 0, adds no animation.
     */
    private void applyAnimation(com.sankuai.meituan.mtimageloader.a.b request, z creator) {
        int animation = request.n();
        if (animation == 1) {
            creator.a(AnimationUtils.loadAnimation(com.sankuai.meituan.mtimageloader.a.a_2.a(), request.o()));
        } else if (animation == 2) {
            creator.a(request.p());
        } else if (animation == 4) {
            creator.g();
        }
    }

    /**
     * Picks the request source: URL strings first, then the Uri, then resource ids.
     */
    @Nullable
    private z createRequest(com.sankuai.meituan.mtimageloader.a.b request) {
        p picasso = p.f(com.sankuai.meituan.mtimageloader.a.a_2.a());
        z creator = null;
        // A non-empty m() is used only when there are no headers. With headers, the method throws
        // UnsupportedOperationException when a_2.i() is true and otherwise returns null, without
        // trying h().
        if (!TextUtils.isEmpty(request.m())) {
            HashMap<String, String> headers = request.u();
            // 自定义Header
            if (headers != null && !headers.isEmpty()) {
                if (com.sankuai.meituan.mtimageloader.a.a_2.i()) {
                    throw new UnsupportedOperationException("MTPicasso不支持自定义Header");
                }
            } else {
                creator = picasso.c(request.m());
            }
        } else if (!TextUtils.isEmpty(request.h())) {
            creator = picasso.c(request.h());
        } else if (!TextUtils.isEmpty(request.f())) {
            creator = picasso.b(Uri.parse(request.f()));
        } else if (request.j() > 0) {
            creator = picasso.a(request.j());
        } else if (request.e() > 0) {
            creator = picasso.a(request.e());
        } else if (request.i() > 0) {
            creator = picasso.a(request.i());
        }
        // Null when no source qualifies, and loadRequest reports that as an illegal-argument
        // failure with type 1.
        return creator;
    }

    /**
     * Failure and success listener for the ImageView path; it reads the request's views and
     * callbacks only when the load ends.
     */
    private static class RequestListener implements aa {

        private final com.sankuai.meituan.mtimageloader.a.b request;

        private final ImageErrorListener errorListener;

        RequestListener(@NonNull com.sankuai.meituan.mtimageloader.a.b request, ImageErrorListener errorListener) {
            this.request = request;
            this.errorListener = errorListener;
        }

        /**
         * Prefers e() over the placeholder i(): with e() = 0 and i() = 7 it gives 7; when both are
         * 0 it gives 0, and no image is set.
         */
        private int getErrorResId() {
            if (request.e() != 0) {
                return request.e();
            } else if (request.i() != 0) {
                return request.i();
            }
            return 0;
        }

        @Override
        public boolean a(Exception e, Object o, boolean flag) {
            final ImageView view = request.k();
            int errorResId = getErrorResId();
            if (errorResId != 0 && view != null) {
                try {
                    view.setImageResource(errorResId);
                } catch (OutOfMemoryError memoryError) {
                    com.sankuai.meituan.mtimageloader.utils.b.a(memoryError);
                }
            }
            com.sankuai.meituan.mtimageloader.a.b.c successCallback = request.x();
            com.sankuai.meituan.mtimageloader.a.b.d errorCallback = request.y();
            if (errorCallback != null) {
                errorCallback.a(0, e);
            } else if (successCallback != null) {
                successCallback.b();
            }
            return true;
        }

        @Override
        public boolean a(Object resource, Object source, boolean flag1, boolean flag2) {
            if (request.y() != null) {
                request.y().a();
            } else if (request.x() != null) {
                request.x().a();
            }
            return false;
        }
    }

    /**
     * Target for the bitmap path: it reports to the bitmap callback first, then to the error
     * callback when set, or else to the success callback.
     */
    private static class BitmapCallback implements ad {

        private final com.sankuai.meituan.mtimageloader.a.b.a_2 request;
        private final com.sankuai.meituan.mtimageloader.a.b.c successCallback;
        private final com.sankuai.meituan.mtimageloader.a.b.d errorCallback;

        public BitmapCallback(com.sankuai.meituan.mtimageloader.a.b.a_2 request,
                              com.sankuai.meituan.mtimageloader.a.b.c successCallback,
                              com.sankuai.meituan.mtimageloader.a.b.d errorCallback) {
            this.request = request;
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, p.b from) {
            request.a(bitmap);
            if (errorCallback != null) {
                errorCallback.a();
            } else if (successCallback != null) {
                successCallback.a();
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // The error callback gets type 0 and an exception whose message is read from
            // load_fail_desc_type_unknown; the drawable argument is not passed on.
            request.a();
            if (errorCallback != null) {
                String errorMsg = com.sankuai.meituan.mtimageloader.a.a_2.a()
                        .getString(ResourceIds.StringRes2.load_fail_desc_type_unknown);
                errorCallback.a(0, new Exception(errorMsg));
            } else if (successCallback != null) {
                successCallback.b();
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }

    /**
     * Wraps a BitmapTransformation; the key from a() is its class name plus cacheKey, so two
     * wrappers with the same class and key give equal keys.
     */
    private static class Transformation extends c_2 {

        private final BitmapTransformation transformation;

        /**
         * Defaults to empty so the key is the class name alone; a null key passed to the
         * constructor is also stored as empty.
         */
        private String cacheKey = "";

        Transformation(BitmapTransformation transformation) {
            super(com.sankuai.meituan.mtimageloader.a.a_2.a());
            this.transformation = transformation;
        }

        Transformation(BitmapTransformation transformation, @Nullable String cacheKey) {
            super(com.sankuai.meituan.mtimageloader.a.a_2.a());
            this.transformation = transformation;
            this.cacheKey = cacheKey == null ? "" : cacheKey;
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            return transformation.transform(bitmap, b, c_3);
        }

        @Override
        public String a() {
            return transformation.getClass().getName() + cacheKey;
        }
    }
}
