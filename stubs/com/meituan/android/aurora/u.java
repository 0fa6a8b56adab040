// Stand-in for the start-up framework's init task (outside code, not served by any registry).
package com.meituan.android.aurora;

import android.app.Application;

public abstract class u {
    private final String name;

    public u(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void a(Application application);
}
