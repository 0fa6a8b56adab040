/*
 * Glide string model loader that serves PNG data URLs from their inline Base64 payload and passes
 * every other string to a StreamStringLoader delegate. The Factory builds one with that delegate
 * for Glide's loader registry.
 */
package com.meituan.epassport.manage.utils.imageloader.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.model.stream.StreamStringLoader;

import java.io.InputStream;

public class DataUrlModelLoader implements StreamModelLoader<String> {

    private final ModelLoader<String, InputStream> delegate;

    public DataUrlModelLoader(ModelLoader<String, InputStream> delegate) {
        this.delegate = delegate;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        // The match is case-sensitive and PNG-only, so a JPEG data URL or an upper-case prefix
        // goes to the delegate; a null model throws here.
        if (model.startsWith("data:image/png;base64,")) {
            // strip the 22-character data URL prefix, leaving the Base64 payload
            return new Base64DataFetcher(model.substring(22));
        } else {
            // Width and height are forwarded unchanged, while the Base64 branch ignores them.
            return delegate.getResourceFetcher(model, width, height);
        }
    }


    public static class Factory implements ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new DataUrlModelLoader(new StreamStringLoader(context));
        }

        @Override
        public void teardown() {
        }
    }

}
