/*
 * Reads and writes booleans in the app's private preferences file, named after the package plus
 * "_preferences". The file is opened lazily from whichever context arrives first and reused for
 * every later call.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class SharedPrefsHelper {
    private static final LazySingleton<SharedPrefsHelper> instanceHolder =
            new LazySingleton<SharedPrefsHelper>() {
                @Override
                protected SharedPrefsHelper newInstance() {
                    return new SharedPrefsHelper();
                }
            };
    private SharedPreferences prefs;

    private SharedPrefsHelper() {
    }

    public static SharedPrefsHelper getInstance() {
        return instanceHolder.get();
    }

    public void putBoolean(@NonNull Context ctx, String key, boolean value) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        // Writes go through apply and fall back to commit when apply is missing at runtime
        // (NoSuchMethodError), so the value is stored either way.
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(key, value);
        try {
            e.apply();
        } catch (NoSuchMethodError ex) {
            e.commit();
        }
    }

    public boolean getBoolean(@NonNull Context ctx, String key, boolean def) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        // A null key returns the default instead of reaching getBoolean.
        if (prefs == null || key == null) {
            return def;
        }
        return prefs.getBoolean(key, def);
    }
}
