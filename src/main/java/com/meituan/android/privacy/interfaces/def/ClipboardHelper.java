/*
 * Reads and writes the primary clip through the system ClipboardManager and reports each access
 * made through the manager to an optional PrivacyCallback via onUse. The manager is obtained once
 * in the constructor. If the context is null or the lookup throws, the field stays null, reads
 * return null, writes do nothing, and no onUse notice is sent.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.ClipboardHelperApi;
import com.meituan.android.privacy.interfaces.PrivacyCallback;

public class ClipboardHelper implements ClipboardHelperApi {

    private ClipboardManager clipboardManager = null;
    private PrivacyCallback callback;
    public ClipboardHelper(Context context, PrivacyCallback cb) {
        callback = cb;
        if (context != null) {
            try {
                clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            } catch (Throwable throwable) {
                // Lookup failures go to onError with code -1 instead of propagating, and the
                // manager is left null.
                if (callback != null) {
                    callback.onError(-1, "constructor", throwable);
                }
            }
        }
    }
    public ClipboardHelper(Context context) {
       this(context, null);
    }

    @Override
    public void setPrimaryClip(String strategy, @NonNull ClipData clip) {
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clip);
            notifyClipboardUse("clpb.setPrimClip");
        }
    }

    @Override
    @Nullable
    public ClipData getPrimaryClip(String strategy) {
        if (clipboardManager != null) {
            // The clip is read before the notice is sent, and a null clip is still reported as a
            // use.
            ClipData clipData = clipboardManager.getPrimaryClip();
            notifyClipboardUse("clpb.getPrimClip");
            return clipData;
        }
        return null;
    }

    private void notifyClipboardUse(String methodName) {
        if (callback != null) {
            callback.onUse(methodName, false);
        }
    }
}
