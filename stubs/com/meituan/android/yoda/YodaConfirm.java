// Stand-in for the verification SDK's entry point (outside code, not served by any registry): whether it can take
// over a request that needs verification, its version, and the check of a request code (the face check), which here
// passes at once and answers through the listener with the response code "yoda-" + requestCode.
package com.meituan.android.yoda;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.retrofit.Error;

public class YodaConfirm {
    private static final String VERSION = "1.0.0";
    private final YodaResponseListener listener;

    private YodaConfirm(YodaResponseListener listener) {
        this.listener = listener;
    }

    public static YodaConfirm getInstance(FragmentActivity activity, YodaResponseListener listener) {
        return new YodaConfirm(listener);
    }

    /** Checks the user for requestCode; the answer comes on the main thread. */
    public void startConfirm(String requestCode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(requestCode)) {
                listener.onError(requestCode, new Error(-1, "no request code"));
            } else {
                listener.onYodaResponse(requestCode, "yoda-" + requestCode);
            }
        });
    }

    /** The stand-in always has its verification page at hand. */
    public static boolean isInterceptReady() {
        return true;
    }

    public static String getVersion() {
        return VERSION;
    }
}
