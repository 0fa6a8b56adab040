// Stand-in for the device-identity SDK (outside code, not served by any registry): init makes the one id once and
// keeps it in SharedPreferences; the change listeners are told on the main thread; each time the app comes to the
// foreground the stored id is checked again.
package com.meituan.android.common.unionid.oneid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class OneIdHandler {
    private static volatile OneIdHandler instance;
    private final Context context;
    private final List<IOneIdCallback> waiting = new CopyOnWriteArrayList<>();
    private final List<IOneIdCallback> changeListeners = new CopyOnWriteArrayList<>();
    private volatile String oneId;
    private boolean initialized;

    private OneIdHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static OneIdHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (OneIdHandler.class) {
                if (instance == null) {
                    instance = new OneIdHandler(context);
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        oneId = prefs().getString("one_id", null);
        if (oneId == null) {
            final String made = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("one_id", made).apply();
            oneId = made;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyMade(made);
                }
            });
        }
    }

    public void getOneId(IOneIdCallback callback) {
        String id = oneId;
        if (id != null) {
            callback.call(id);
        } else {
            waiting.add(callback);
        }
    }

    public void registerOneIdChangeListener(IOneIdCallback callback) {
        changeListeners.add(callback);
    }

    public void registerActivityLifecycleCallback(Application application, boolean debug) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) {
                    check();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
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
        });
    }

    /** A stored id that differs from the one in use (e.g. restored from a backup) replaces it. */
    private void check() {
        String stored = prefs().getString("one_id", null);
        if (stored != null && !stored.equals(oneId)) {
            oneId = stored;
            for (IOneIdCallback listener : changeListeners) {
                listener.call(stored);
            }
        }
    }

    private void notifyMade(String made) {
        for (IOneIdCallback callback : waiting) {
            callback.call(made);
        }
        waiting.clear();
        for (IOneIdCallback listener : changeListeners) {
            listener.call(made);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("one_id", Context.MODE_PRIVATE);
    }
}
