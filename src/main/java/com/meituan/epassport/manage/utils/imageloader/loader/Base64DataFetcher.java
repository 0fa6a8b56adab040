package com.meituan.epassport.manage.utils.imageloader.loader;

import android.util.Base64;

import com.bumptech.glide.l;
import com.bumptech.glide.load.a.c;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Serves image bytes from a Base64 string held in memory. Nothing is read from disk or network.
 */
class Base64DataFetcher implements c {
    private final String data;

    @Override
    public Object a(l priority) throws Exception {
        return openStream(priority);
    }

    public Base64DataFetcher(String data) {
        this.data = data;
    }

    public InputStream openStream(l priority) throws Exception {
        // Decoding happens on every open. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, which propagates to the caller.
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String b() {
        return data;
    }

    @Override
    public void a() {
    }

    @Override
    public void c() {
    }
}
