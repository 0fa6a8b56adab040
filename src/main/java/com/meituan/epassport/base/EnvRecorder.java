package com.meituan.epassport.base;

import android.content.Context;

/**
 * Remembers the last environment the sign-in service was switched to.
 */
public final class EnvRecorder {
    private EnvRecorder() {
    }

    public static void record(int env) {
        prefs().edit().putInt("env", env).apply();
    }

    private static android.content.SharedPreferences prefs() {
        return EPassportSdkManager.getContext().getSharedPreferences("epassport_env", Context.MODE_PRIVATE);
    }
}
