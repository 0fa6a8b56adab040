/*
 * Converts a network response body to text and checks device connectivity. bodyToString inflates
 * gzip-encoded bytes through gunzip, then decodes them with the charset named in Content-Type,
 * falling back to UTF-8. Either stage can yield null, which callers must expect.
 */
package com.sankuai.meituan.mtmallbiz.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.nvnetwork.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;

import okio.Buffer;
import okio.GzipSource;
import okio.Okio;

public class NetworkUtils2 {

    @Nullable
    public static String bodyToString(@NonNull final Response response) {
        byte[] data = response.result();
        String contentEncoding = response.headers().get("Content-Encoding");
        // The header match ignores case, so "GZIP" also triggers inflation; any other or missing
        // encoding leaves the bytes as they are.
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            //解压缩
            data = gunzip(data);
        }

        // Reached with null when the response had no bytes or when gunzip failed on a corrupt
        // stream.
        if (data == null) {
            return null;
        }
        String contentType = response.headers().get("Content-Type");
        MediaType mediaType = TextUtils.isEmpty(contentType) ? null : MediaType.parse(contentType);

        Charset charset = StandardCharsets.UTF_8; // Default
        if (mediaType != null) {
            // charset(default) returns the default when the media type carries no charset
            // parameter.
            charset = mediaType.charset(charset);
        }
        if (charset == null) {
            charset = StandardCharsets.UTF_8;
        }

        return new String(data, charset);
    }

    @Nullable
    public static byte[] gunzip(final byte[] contentBytes) {
        if (contentBytes == null) {
            return null;
        }
        // The whole inflated body is buffered in memory before it is returned.
        GzipSource source = new GzipSource(Okio.source(new ByteArrayInputStream(contentBytes)));
        Buffer buffer = new Buffer();
        try {
            buffer.writeAll(source);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return buffer.readByteArray();
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        // Any failure, including a missing service or a revoked permission, is caught so the
        // method reports false instead of crashing.
        try {
            ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}
