// Stand-in for the start-up framework's foreground/background callback (outside code, not served by any registry).
package com.meituan.android.aurora;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public abstract class a_2 implements Application.ActivityLifecycleCallbacks {
    /** The screens started since this was registered; one started before stops unnoticed. */
    private final Set<Activity> started = new HashSet<>();

    public abstract void onForeground();

    public abstract void onBackground();

    @Override
    public void onActivityStarted(Activity activity) {
        if (started.add(activity) && started.size() == 1) {
            onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started.remove(activity) && started.isEmpty()) {
            onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
