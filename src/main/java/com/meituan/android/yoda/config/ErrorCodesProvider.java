/*
 * Holds the error code configuration for the whole process: getInstance returns any override set
 * through setInstance, or else the default that is built once when the class loads.
 */
package com.meituan.android.yoda.config;

import android.support.annotation.Nullable;

import com.meituan.android.yoda.DefaultConfigProvider;

public class ErrorCodesProvider {
    private static ErrorCodesConfig defaultInstance = DefaultConfigProvider.getErrorCodesConfig();
    private static ErrorCodesConfig overrideInstance;

    public static ErrorCodesConfig getInstance() {
        return (overrideInstance == null) ? defaultInstance : overrideInstance;
    }

    /**
     * Passing null clears any override, so later reads fall back to the default.
     */
    public static void setInstance(@Nullable ErrorCodesConfig instance) {
        reset();
        overrideInstance = instance;
    }

    public static void reset() {
        overrideInstance = null;
    }
}
