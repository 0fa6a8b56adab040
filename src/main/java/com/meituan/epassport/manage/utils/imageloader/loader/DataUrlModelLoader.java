package com.meituan.epassport.manage.utils.imageloader.loader;

import android.content.Context;

import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.b.e;
import com.bumptech.glide.load.c.b.g;
import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;

import java.io.InputStream;

/**
 * Only PNG data URLs are decoded here. Every other string, including other data URL types, goes
 * unchanged to the delegate.
 */
public class DataUrlModelLoader implements e<String> {

    private final l<String, InputStream> delegate;

    public DataUrlModelLoader(l<String, InputStream> delegate) {
        this.delegate = delegate;
    }

    @Override
    public c<InputStream> a(String model, int width, int height) {
        // The prefix match is exact and case-sensitive. For example, "data:image/png;base64,XYZ"
        // hands "XYZ" to the fetcher.
        if (model.startsWith("data:image/png;base64,")) {
            // strip the 22-character data URL prefix, leaving the Base64 payload
            return new Base64DataFetcher(model.substring(22));
        } else {
            return delegate.a(model, width, height);
        }
    }


    /**
     * Always wraps a fresh g built from the context. The multiFactory argument is not used.
     */
    public static class Factory implements m<String, InputStream> {

        @Override
        public l<String, InputStream> a(Context context, com.bumptech.glide.load.c.c multiFactory) {
            return new DataUrlModelLoader(new g(context));
        }

        @Override
        public void a() {
        }
    }

}
