/*
 * Glide data fetcher that turns a Base64 string into an in-memory image stream. loadData decodes
 * the whole string in one step. getId returns the raw string, so Glide's cache key follows the
 * payload itself.
 */
package com.meituan.epassport.manage.utils.imageloader.loader;

import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class Base64DataFetcher implements DataFetcher {
    private final String data;

    @Override
    public Object loadData(Priority priority) throws Exception {
        return openStream(priority);
    }

    public Base64DataFetcher(String data) {
        this.data = data;
    }

    public InputStream openStream(Priority priority) throws Exception {
        // NO_WRAP decoding; a malformed payload makes Base64.decode throw
        // IllegalArgumentException, which propagates out of loadData.
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String getId() {
        return data;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }
}
