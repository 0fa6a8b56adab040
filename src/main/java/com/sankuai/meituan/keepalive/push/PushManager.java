/*
 * Initializes NVGlobal and the h and com.dianping.k.b modules with one subBizId and unionId. It
 * then wraps push callbacks so that the keep-alive layer sees each message first. A single lazily
 * created instance holds the activity-tracking state. With useLifecycle, init registers an
 * activity callback whose start and stop counts switch NVGlobal's background mode. registerPush
 * joins the requested channels into one string and registers a wrapper around the caller's
 * callback. KeepAliveUtils.interceptMessage can consume a message before it is forwarded.
 */
package com.sankuai.meituan.keepalive.push;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.j.a.h;
import com.dianping.k.d;
import com.dianping.nvnetwork.NVGlobal;
import com.sankuai.meituan.keepalive.KeepAliveUtils;
import com.sankuai.meituan.keepalive.log.KeepAliveLogger;
import com.sankuai.meituan.keepalive.util.ActivityLifecycleHelper;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class PushManager {
    /**
     * Double-checked locking: volatile makes a fully constructed instance visible to threads that
     * skip the synchronized block.
     */
    private static volatile PushManager instance;
    /**
     * Number of counted starts not yet matched by a stop. It is clamped at zero and changed only
     * by the lifecycle callback registered in init.
     */
    private int activityCount;
    /**
     * Weak keys let activities that nothing else references drop out of the set. Membership
     * decides whether a stop is counted.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private PushManager() {
        this.activityCount = 0;
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * useLifecycle gates both the NVGlobal setup and the activity counting; without it, only the
     * b.a() and h.a steps run. isDebug also triggers h.c(true) and picks which setDebug overload
     * NVGlobal receives.
     */
    public void init(final Context context, final int subBizId, final String unionId, boolean isDebug, boolean useLifecycle) {
        // NVGlobal.isInit() keeps a repeated init from initializing NVGlobal again.
        // disableWns(true) is issued before NVGlobal.init.
        if (useLifecycle && !NVGlobal.isInit()) {
            KeepAliveLogger.logKeepAlive("module_init", "type_init_sharkpush");
            NVGlobal.disableWns(true);
            NVGlobal.init(context, subBizId, new NVGlobal.b() {
                @Override
                public String unionid() {
                    return unionId;
                }
            });
            if (isDebug) {
                NVGlobal.setDebug(true, true);
            } else {
                NVGlobal.setDebug(false);
            }
        }
        com.dianping.k.b.a();
        // The anonymous supplier captures unionId, so unionid() returns the value passed to this
        // init.
        h.a(context, subBizId, new h.a_2() {
            @Override
            public String unionid() {
                return unionId;
            }
        });
        if (isDebug) {
            h.c(true);
        }
        if (useLifecycle) {
            // Counts started activities to switch NVGlobal between foreground and background mode
            ActivityLifecycleHelper.register(new ActivityLifecycleHelper.ActivityCallback() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // The first start while no counted activity is running (count zero) leaves
                    // background mode before the count rises to one.
                    if (activityCount <= 0) {
                        activityCount = 0;
                        NVGlobal.setBackgroundMode(false);
                    }
                    startedActivities.add(activity);
                    activityCount++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // A stop without a counted start, such as an activity started before
                    // register, is ignored; the last stop switches to background mode.
                    if (!startedActivities.remove(activity)) {
                        return;
                    }
                    activityCount--;
                    if (activityCount <= 0) {
                        activityCount = 0;
                        NVGlobal.setBackgroundMode(true);
                    }
                }
            });
        }
    }

    /**
     * Returns -1 without registering when callback is null; otherwise it returns what
     * com.dianping.k.b.a returns. channels must be non-null because it is iterated directly. Null
     * or empty entries are skipped, so ["a", "", "b"] becomes "a|b".
     */
    public int registerPush(@NonNull final Context context, List<String> channels, @NonNull final d.a_2 callback) {
        if (callback == null) {
            return -1;
        }
        StringBuilder sb = new StringBuilder();
        for (String c : channels) {
            if (!TextUtils.isEmpty(c)) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(c);
            }
        }
        KeepAliveLogger.logKeepAlive("module_init", "type_register_push");
        return com.dianping.k.b.a(sb.toString(), new d.a_2() {
            @Override
            public void onReceive(String channel, byte[] data) {
                // The decoded string is used only for the intercept check. A message that is
                // passed on reaches the caller as the original channel and bytes.
                String msg = KeepAliveUtils.bytesToString(data);
                // Messages consumed by the keep-alive layer are not passed on
                if (!KeepAliveUtils.interceptMessage(context, msg)) {
                    callback.onReceive(channel, data);
                }
            }

            @Override
            public void onError(String channel, int errorCode, String error) {
                // Errors are forwarded unchanged, with no intercept check.
                callback.onError(channel, errorCode, error);
            }
        });
    }
}
