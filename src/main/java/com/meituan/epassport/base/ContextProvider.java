package com.meituan.epassport.base;

import android.app.Application;
import android.content.Context;

/**
 * The application the SDK runs in, handed over at process start before install().
 */
public final class ContextProvider {
    private static volatile Application application;

    private ContextProvider() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Context get() {
        return application;
    }
}
