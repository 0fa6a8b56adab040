// Stand-in for the statistics SDK's automatic page tracking (outside code, not served by any registry): writes a
// page view when an activity resumes and a page disappear when it pauses, unless the page turned this off.
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class StatisticsActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public static String pageInfoKey(Activity activity) {
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }

    private void write(Activity activity, boolean view) {
        String key = pageInfoKey(activity);
        if (!Statistics.isInitialized() || Statistics.isAutoPVPDDisabled(key)) {
            return;
        }
        String cid = Statistics.getPageCid(key);
        if (cid == null) {
            cid = activity.getClass().getSimpleName();
        }
        if (view) {
            Statistics.getChannel().writePageView(key, cid, null);
        } else {
            Statistics.getChannel().writePageDisappear(key, cid, null);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        write(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        write(activity, false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
