/*
 * Obtains the system ClipboardManager from the given context and keeps it alongside an optional
 * PrivacyCallback. A lookup failure is passed to that callback's onError with code -1, and the
 * manager is left null.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ClipboardManager;
import android.content.Context;

import com.meituan.android.privacy.interfaces.ClipboardApi;
import com.meituan.android.privacy.interfaces.PrivacyCallback;

public class ClipboardProvider implements ClipboardApi {
    private ClipboardManager clipboard = null;
    private PrivacyCallback callback;

    public ClipboardProvider(Context context, PrivacyCallback clipboardCallback) {
        callback = clipboardCallback;
        if (context != null) {
            try {
                clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            } catch (Throwable throwable) {
                if (callback != null) {
                    callback.onError(-1, "constructor", throwable);
                }
            }
        }
    }

    /**
     * Builds the provider with no callback, so a failed lookup is dropped without any report.
     */
    public ClipboardProvider(Context context) {
        this(context, null);
    }
}
