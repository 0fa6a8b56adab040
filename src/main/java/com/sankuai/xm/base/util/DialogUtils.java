package com.sankuai.xm.base.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DialogUtils {

    /**
     * Dismisses a showing dialog unless its owner activity or the activity
     * behind its context is no longer valid.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog == null) return;
        if (dialog.isShowing()) {
            Activity ownerActivity = dialog.getOwnerActivity();
            // When an owner activity is set and ActivityUtils reports it not valid, the dialog is
            // left showing, whatever activity the context unwraps to.
            if (ownerActivity != null && !ActivityUtils.isActivityValid(ownerActivity)) {
                // Owner activity is set but no longer valid
                return;
            }
            Activity activity = findActivity(dialog);
            // A context that reaches no activity, such as one built on the application context, is
            // still dismissed; only an invalid activity blocks it.
            if (activity == null || ActivityUtils.isActivityValid(activity)) {
                dialog.dismiss();
            }
        }
    }

    public static void dismiss(Dialog dialog) {
        dismissSafely(dialog);
    }

    /**
     * Ties the dialog to the activity: it is dismissed when the activity pauses.
     */
    public static void bindActivity(Dialog dialog, Activity activity) {
        if (dialog == null || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        dialog.setOwnerActivity(activity);
        android.app.FragmentManager manager = activity.getFragmentManager();
        LifecycleFragment fragment = (LifecycleFragment) manager.findFragmentByTag(LifecycleFragment.class.getName());
        if (fragment == null) {
            fragment = new LifecycleFragment();
            manager.beginTransaction().add(fragment, LifecycleFragment.class.getName()).commitAllowingStateLoss();
        }
        fragment.dialogs.add(new WeakReference<>(dialog));
    }

    /**
     * Unwraps the dialog's context until an Activity is found, stopping at the Application.
     */
    private static Activity findActivity(Dialog dialog) {
        Context context = dialog.getContext();
        // Application is itself a ContextWrapper, so the walk stops there; past it no activity can
        // be found.
        while (context instanceof ContextWrapper && !(context instanceof Application)) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Dismisses the tracked dialogs that are still showing when paused.
     */
    public static final class LifecycleFragment extends Fragment {

        private List<WeakReference<Dialog>> dialogs = new ArrayList<>();

        @Override
        public void onPause() {
            // References whose dialog has been collected come back null and are skipped.
            for (WeakReference<Dialog> dialogWeakReference : dialogs) {
                Dialog dialog = dialogWeakReference.get();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            super.onPause();
        }
    }
}
