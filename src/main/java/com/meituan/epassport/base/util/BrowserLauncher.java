/*
 * Starts a view or dial intent for a string, logging rather than throwing when no app can handle
 * it.
 */
package com.meituan.epassport.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link, or dials a number when given one (the service hotline).
 */
public final class BrowserLauncher {
    private BrowserLauncher() {
    }

    public static void open(Context context, String target) {
        // Any colon makes target a URI to view; a string without one, such as 12345, becomes
        // tel:12345 and opens the dialer.
        Uri uri = target.contains(":") ? Uri.parse(target) : Uri.parse("tel:" + target);
        Intent intent = new Intent(target.contains(":") ? Intent.ACTION_VIEW : Intent.ACTION_DIAL, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.logError("BrowserLauncher", e);
        }
    }
}
