/*
 * Shows short text tips either on a given anchor view or on an activity's content view, and keeps
 * unanchored tips alive briefly across activity switches. The first show call creates a singleton
 * that registers lifecycle callbacks on that activity's Application. Unanchored tips are stamped
 * with the current time and kept in pendingTips, newest first. When another activity resumes
 * within one second of a tip being shown, the tip is rendered again on that activity's content
 * view. Older entries are dropped on resume or destroy.
 */
package com.meituan.epassport.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.meituan.android.ui.widget.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityTipManager {

    private static ActivityTipManager instance;
    /**
     * Holds only unanchored tips, newest at index 0; an entry leaves only when a lifecycle
     * callback finds it older than 1000 ms.
     */
    private List<TipConfig> pendingTips = new ArrayList<>();

    private ActivityTipManager(Activity activity) {
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * The activity matters only on the first call, where it decides which Application receives the
     * callbacks; later calls ignore it.
     */
    private static ActivityTipManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ActivityTipManager.class) {
                if (instance == null) {
                    instance = new ActivityTipManager(activity);
                }
            }
        }
        return instance;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // Iterating from the end lets remove(i) run without skipping entries still to be
            // visited. Example: a tip shown on activity A at time t, with activity B resuming at
            // t+400 ms, is rendered on B and its activityRef now points to B. A resume at t+1200
            // ms removes the tip instead.
            for (int i = pendingTips.size() - 1; i >= 0; i--) {
                TipConfig config = pendingTips.get(i);
                if (System.currentTimeMillis() - config.timestamp > 1000) {
                    // 超过1秒的提示视为过期，直接移除
                    pendingTips.remove(i);
                    continue;
                }

                if (config.activityRef == null || config.activityRef.get() != activity) {
                    // 提示尚未挂载到当前resumed的Activity时，重新挂载
                    attachToActivity(config, activity);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroying an activity does not detach its tips; it only prunes entries past the
            // one-second window, the same rule as on resume.
            for (int i = pendingTips.size() - 1; i >= 0; i--) {
                TipConfig config = pendingTips.get(i);
                if (System.currentTimeMillis() - config.timestamp > 1000) {
                    pendingTips.remove(i);
                }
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
    };

    private void showTip(TipConfig config, Activity activity) {
        View anchorView = config.anchorView;
        // An anchored tip renders immediately on its anchor and is never added to pendingTips, so
        // it is never re-shown on another activity.
        if (anchorView != null) {
            renderTip(config, anchorView);
            return;
        }
        // The timestamp is set only on this path, and the one-second expiry counts from this
        // moment.
        config.timestamp = System.currentTimeMillis();
        pendingTips.add(0, config);
        attachToActivity(config, activity);
    }

    private static void renderTip(TipConfig config, View view) {
        // persistent selects 0, otherwise -1, as the third constructor argument; the icon view is
        // added only when hasIcon is set.
        b tip = new b(view, config.text, config.persistent ? 0 : -1);
        if (config.hasIcon) {
            ImageView imageView = new ImageView(view.getContext());
            imageView.setImageResource(config.iconRes);
            tip.a(imageView);
        }
        if (config.gravity == 0) {
            // 未设置gravity时，默认底部居中显示，底部边距200
            tip.d(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            tip.a(0, 0, 0, 200);
        } else {
            tip.d(config.gravity);
            tip.a(config.marginLeft, config.marginTop, config.marginRight, config.marginBottom);
        }
        tip.b();
    }

    private static void attachToActivity(TipConfig config, Activity activity) {
        // activityRef is replaced before rendering, so onActivityResumed can see the tip is
        // already on this activity and skip it.
        config.activityRef = new WeakReference<>(activity);
        View contentContainer = activity.findViewById(android.R.id.content);
        renderTip(config, contentContainer);
    }

    public static class TipConfig {
        private WeakReference<Activity> activityRef;
        private View anchorView;
        private String text;
        /**
         * -1 means no string resource was given; show resolves the resource only when text is
         * empty and this is not -1.
         */
        private int textRes = -1;
        private int gravity;
        private int marginLeft;
        private int marginTop;
        private int marginRight;
        private int marginBottom;
        private boolean persistent = false;
        private int iconRes;
        private boolean hasIcon = false;
        private long timestamp;

        public TipConfig setAnchor(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public TipConfig setText(String text) {
            this.text = text;
            return this;
        }

        public TipConfig setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public void show(Activity activity) {
            // A missing resource is swallowed and leaves text empty, which the next check turns
            // into a silent no-op.
            if (TextUtils.isEmpty(text) && textRes != -1) {
                try {
                    text = activity.getResources().getString(textRes);
                } catch (Resources.NotFoundException e) {
                }
            }
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The manager, and with it the lifecycle registration, is created only once a
            // non-empty text is known.
            ActivityTipManager manager = getInstance(activity);
            manager.showTip(this, activity);
        }
    }
}
