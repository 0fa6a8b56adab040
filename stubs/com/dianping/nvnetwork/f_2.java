// Stand-in for the NV network SDK's mock switch (outside code, not served by any registry): when on, services
// built with enableMock(true) send every request to the mock base URL instead of its own host.
package com.dianping.nvnetwork;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class f_2 {
    private static final f_2 INSTANCE = new f_2();
    private volatile boolean enabled;
    private volatile String baseUrl;

    public interface a_2 {
        void a();

        void a(String msg);
    }

    public static f_2 a() {
        return INSTANCE;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public boolean isEnabled() {
        return enabled && baseUrl != null;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Registers this device with the mock server whose register URL was scanned. */
    public void a(final String registerUrl, final a_2 callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String error = null;
            try (okhttp3.Response r = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(registerUrl).build()).execute()) {
                if (!r.isSuccessful()) {
                    error = "HTTP " + r.code();
                }
            } catch (IOException | IllegalArgumentException e) {
                error = e.getMessage();
            }
            final String msg = error;
            main.post(() -> {
                if (msg == null) {
                    callback.a();
                } else {
                    callback.a(msg);
                }
            });
        }).start();
    }
}
