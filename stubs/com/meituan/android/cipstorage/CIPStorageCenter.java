// Stand-in for the storage SDK's key-value center (outside code, not served by any registry): each named store is
// kept in a SharedPreferences file of the app.
package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

public class CIPStorageCenter {
    private final SharedPreferences prefs;

    private CIPStorageCenter(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences("cips_" + name, Context.MODE_PRIVATE);
    }

    /** Stores of the same name share one SharedPreferences file. */
    public static CIPStorageCenter instance(Context context, String name) {
        return new CIPStorageCenter(context, name);
    }

    public static void initWithEnvironment(Context context, f env) {
        r.log(env, "storage environment set, debug=" + env.debug);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean setString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public int getInteger(String key, int def) {
        return prefs.getInt(key, def);
    }

    public boolean setInteger(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean setLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public boolean setBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }
}
