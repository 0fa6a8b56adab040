// Stand-in for the location SDK's preferences (outside code, not served by any registry): null before the app starts.
package com.meituan.android.common.locate.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.aurora.g;

public class LocatePrefs {
    public static SharedPreferences getPreferences() {
        Application app = g.b();
        return app == null ? null : app.getSharedPreferences("locate_sdk", Context.MODE_PRIVATE);
    }
}
