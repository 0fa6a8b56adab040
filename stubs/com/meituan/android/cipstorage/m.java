// Stand-in for the storage SDK's named key-value store (outside code, not served by any registry): the same
// SharedPreferences file as CIPStorageCenter's store of that name.
package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

public class m {

    private final SharedPreferences prefs;

    private m(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static m a(Context context, String name) {
        return new m(context.getApplicationContext().getSharedPreferences("cips_" + name, Context.MODE_PRIVATE));
    }

    /** Whether the key is stored. */
    public boolean a(String key) {
        return prefs.contains(key);
    }

    public String b(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean a(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    /** Removes the key. */
    public boolean b(String key) {
        return prefs.edit().remove(key).commit();
    }
}
