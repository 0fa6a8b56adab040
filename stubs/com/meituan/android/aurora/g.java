// Stand-in for the start-up framework's Application base (outside code, not served by any registry).
package com.meituan.android.aurora;

import android.app.Application;

public abstract class g<T extends Application> extends Application {
    private static Application application;

    public static Application b() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        a();
    }

    protected abstract void a();
}
