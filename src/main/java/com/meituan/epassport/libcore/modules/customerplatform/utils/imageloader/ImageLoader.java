/*
 * Loads a picture from a URL string into an ImageView through Glide with rounded corners; it is
 * set up by chained calls on a new loader from get() and started by into(). Before each load, a
 * process-wide step registers DataUrlModelLoader for string models, once, so data URLs can be read
 * as well. The optional LoadCallback hears the model and then either the drawable or the
 * exception.
 */
package com.meituan.epassport.libcore.modules.customerplatform.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meituan.epassport.manage.utils.imageloader.callback.LoadCallback;
import com.meituan.epassport.manage.utils.imageloader.loader.DataUrlModelLoader;
import com.meituan.epassport.manage.utils.imageloader.transform.RoundCornerTransform;

import java.io.InputStream;

/**
 * Shows a picture from a URL (http or a PNG data URL) in an ImageView on Glide, with rounded
 * corners, and tells the listener how it went.
 */
public class ImageLoader {
    /**
     * Shared by every loader, and read and set only inside registerDataUrls under the class-wide
     * lock.
     */
    private static boolean dataUrlsRegistered;
    private String url;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Stays 0 unless set, and is passed to RoundCornerTransform as the corner radius.
     */
    private int cornerRadius;
    private LoadCallback listener;

    public static ImageLoader get() {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader scaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ImageLoader cornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ImageLoader listener(LoadCallback listener) {
        this.listener = listener;
        return this;
    }

    public void into(ImageView view) {
        // The application context ties the Glide request to the app rather than to the lifecycle
        // of one screen.
        Context context = view.getContext().getApplicationContext();
        registerDataUrls(context);
        view.setScaleType(scaleType);
        Glide.with(context).load(url)
                .bitmapTransform(new RoundCornerTransform(context, cornerRadius))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                        if (listener != null) {
                            listener.onFailure(model, e);
                        }
                        // Returning false lets Glide still put the error or the image into the
                        // view itself, so the callback only observes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean fromMemoryCache, boolean first) {
                        if (listener != null) {
                            listener.onSuccess(model, resource);
                        }
                        return false;
                    }
                })
                .into(view);
    }

    private static synchronized void registerDataUrls(Context context) {
        // Under the lock, the flag keeps the registration to one per process however many loads
        // call this.
        if (!dataUrlsRegistered) {
            Glide.get(context).register(String.class, InputStream.class, new DataUrlModelLoader.Factory());
            dataUrlsRegistered = true;
        }
    }
}
