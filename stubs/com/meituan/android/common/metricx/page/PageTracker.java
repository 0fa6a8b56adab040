// Stand-in for the app-metrics SDK's page tracker (outside code, not served by any registry): once registered it
// keeps the last pages (activities) the user saw, in order.
package com.meituan.android.common.metricx.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PageTracker implements Application.ActivityLifecycleCallbacks {
    private static final int MAX_PAGES = 10;
    private static final PageTracker instance = new PageTracker();
    private final LinkedList<String> pages = new LinkedList<>();
    private boolean registered;

    public static PageTracker getInstance() {
        return instance;
    }

    public synchronized void init(Application application) {
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** The pages seen, oldest first, joined by "->"; without the current page unless asked. */
    public synchronized String getLastPageTrack(boolean withCurrent) {
        List<String> list = new ArrayList<>(pages);
        if (!withCurrent && !list.isEmpty()) {
            list.remove(list.size() - 1);
        }
        return TextUtils.join("->", list);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        String name = activity.getClass().getSimpleName();
        if (!pages.isEmpty() && pages.getLast().equals(name)) {
            return;
        }
        pages.add(name);
        if (pages.size() > MAX_PAGES) {
            pages.removeFirst();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
