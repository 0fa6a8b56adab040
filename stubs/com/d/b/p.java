// Stand-in for the image library (outside code, not served by any registry): loads an image from a URL (over
// OkHttp, with a disk cache of downloads), a file, a content/resource Uri or a resource id, decodes and transforms
// it on a worker thread, keeps results in a memory cache and hands them over on the main thread.
package com.d.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class p {
    public enum b { MEMORY, DISK, NETWORK }

    public enum d { LOW, NORMAL, HIGH, IMMEDIATE }

    interface Callback {
        void onLoaded(Bitmap bitmap, b from);

        void onFailed(Exception e);
    }

    private static volatile p instance;
    final Context context;
    private final LruCache<String, Bitmap> memory;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient();
    private final File diskDir;

    private p(Context context) {
        this.context = context.getApplicationContext();
        diskDir = new File(this.context.getCacheDir(), "image_cache");
        memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static p f(Context context) {
        if (instance == null) {
            synchronized (p.class) {
                if (instance == null) {
                    instance = new p(context);
                }
            }
        }
        return instance;
    }

    public z c(String url) {
        return new z(this, url, 0);
    }

    public z b(Uri uri) {
        return new z(this, uri.toString(), 0);
    }

    public z a(int resId) {
        return new z(this, null, resId);
    }

    void load(final z request, final Callback callback) {
        final String key = request.key();
        Bitmap cached = request.skipMemoryCache ? null : memory.get(key);
        if (cached != null) {
            callback.onLoaded(cached, b.MEMORY);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    b[] from = {b.DISK};
                    Bitmap bitmap = decode(request, from);
                    if (bitmap == null) {
                        throw new IOException("cannot decode " + request.model());
                    }
                    bitmap = request.transform(bitmap);
                    if (!request.skipMemoryCache) {
                        memory.put(key, bitmap);
                    }
                    final Bitmap result = bitmap;
                    final b source = from[0];
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(result, source);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        });
    }

    private Bitmap decode(z request, b[] from) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = request.format.config;
        if (request.source == null) {
            return BitmapFactory.decodeResource(context.getResources(), request.resId, options);
        }
        byte[] bytes = read(request, from);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private byte[] read(z request, b[] from) throws IOException {
        String source = request.source;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            File cacheFile = new File(diskDir, sha1(source));
            if (request.diskCache != f.NONE && cacheFile.isFile()) {
                return readAll(new FileInputStream(cacheFile));
            }
            from[0] = b.NETWORK;
            try (Response response = http.newCall(new Request.Builder().url(source).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " for " + source);
                }
                byte[] bytes = response.body().bytes();
                if (request.diskCache != f.NONE) {
                    diskDir.mkdirs();
                    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                        out.write(bytes);
                    }
                }
                return bytes;
            }
        }
        if (source.startsWith("/")) {
            return readAll(new FileInputStream(source));
        }
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(source));
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
