/*
 * Shows a message either as a system Toast using the epassport_center_toast layout or as an
 * in-activity tip through ActivityTipManager. On API 24 and below with notifications enabled for
 * the app, a long, vertically centered Toast is shown and kept through a weak reference so that
 * cancelToast can hide it. Otherwise the message becomes a centered tip, which needs an Activity
 * context that is not finishing. The showToast wrappers swallow WindowManager.BadTokenException.
 */
package com.meituan.epassport.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;


import java.lang.ref.WeakReference;
import com.meituan.epassport.R;

/**
 * ToastUtils用于显示提示信息。
 * 在showMessageWithView方法中，当系统版本号<=24并且通知已开启时使用系统Toast，否则在Activity内显示提示。
 * 在不需要特别设置样式时可以直接调用{@link #showToast(Context, String)}方法
 * 可以使用{@link #cancelToast()}取消toast的显示
 */

public class ToastUtils {
    /**
     * Starts empty, so cancelToast before any system Toast does nothing.
     */
    private static WeakReference<Toast> lastToast = new WeakReference<>(null);

    /**
     * 显示toast
     *
     * @param context 上下文
     * @param msg     需要显示的信息
     */
    public static void showToast(final Context context, final String msg) {
        try {
            showMessage(context, msg);
        } catch (WindowManager.BadTokenException e) {
        /* ignore */
        }
    }

    public static void showToastWithView(final Context context, final String msg, final View view) {
        try {
            showMessageWithView(context, msg, view);
        } catch (WindowManager.BadTokenException e) {
        /* ignore */
        }
    }

    public static void showMessageWithView(final Context context, final String msg, final View view) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Both conditions are required: on API 26, or on API 23 with notifications off, the tip
        // path is used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            // 7.0及之前的系统且当前APP开启了通知
            Toast toast = new Toast(context);
            View toastRoot = LayoutInflater.from(context).inflate(R.layout.epassport_center_toast, null);
            ((TextView) toastRoot.findViewById(R.id.text)).setText(msg);
            toast.setView(toastRoot);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
            // Only a weak reference is kept, so cancelToast does nothing once the Toast is
            // collected, and it never affects tips from the other branch.
            lastToast = new WeakReference<>(toast);
        } else {
            // A non-Activity context on this branch shows nothing. An anchor view makes the tip
            // render on that view instead of the activity's content view.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return;
                }
                ActivityTipManager.TipConfig config = new ActivityTipManager.TipConfig();
                config.setText(msg);
                if (view != null) {
                    config.setAnchor(view);
                }
                config.setGravity(Gravity.CENTER);
                config.show(activity);
            }
        }
    }

    /**
     * 弹出信息
     */
    public static void showMessage(final Context context, final String msg) {
        // Unlike showToast, this does not catch BadTokenException.
        showMessageWithView(context, msg, null);
    }

    public static void cancelToast() {
        Toast toast = lastToast.get();
        if (toast != null) {
            toast.cancel();
        }
    }
}
