/*
 * Shows and hides indeterminate, non-cancelable progress dialogs keyed by a caller-chosen string,
 * on the activity ActivityStackManager last saw resumed. A key's cached dialog is reused while it
 * is showing or its context is alive; otherwise a new one is created. hideLoading dismisses the
 * dialog and drops the key.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.UiThread;

import com.sankuai.meituan.mtmallbiz.utils.ActivityUtils2;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.WeakHashMap;

public class LoadingDialogManager {
    private static final LazySingleton<LoadingDialogManager> instanceHolder =
            new LazySingleton<LoadingDialogManager>() {
                @Override
                protected LoadingDialogManager newInstance() {
                    return new LoadingDialogManager();
                }
            };
    /**
     * Maps each key to the dialog last shown for it. A key leaves the map on hide or on cancel.
     */
    private WeakHashMap<String, Dialog> dialogMap = new WeakHashMap<>();

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return instanceHolder.get();
    }

    @UiThread
    public boolean showLoading(final String key) {
        Logger.log("GlobalLoadingViewSingleton", "showLoading: " + key);

        // E.g. calling showLoading("a") twice returns true both times without building a second
        // dialog.
        if (dialogMap.containsKey(key)) {
            Dialog dialog = dialogMap.get(key);
            if (dialog != null && dialog.isShowing()) {
                Logger.log("GlobalLoadingViewSingleton", "has already showing");
                return true;
            } else if (dialog != null && !dialog.isShowing() && ActivityUtils2.isAlive(dialog.getContext())) {
                dialog.show();
                Logger.log("GlobalLoadingViewSingleton", "created, but not showing");
                return true;
            }
        }

        Activity activity = ActivityStackManager.getInstance().getResumedActivity();
        // With no resumed activity, or one that is not alive, the method returns false and shows
        // nothing.
        if (ActivityUtils2.isAlive(activity)) {
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogMap.remove(key);
                }
            });
            progressDialog.show();

            dialogMap.put(key, progressDialog);
            Logger.log("GlobalLoadingViewSingleton", "created and show");
            return true;
        }

        Logger.log("GlobalLoadingViewSingleton", "top Activity not alive");
        return false;
    }

    @UiThread
    public boolean hideLoading(String key) {
        Logger.log("GlobalLoadingViewSingleton", "hideLoading: " + key);
        if (dialogMap.containsKey(key)) {
            Dialog dialog = dialogMap.get(key);
            if (dialog != null) {
                dialog.dismiss();
                dialogMap.remove(key);
                Logger.log("GlobalLoadingViewSingleton", "dismiss from cache");
            }
        } else {
            Logger.log("GlobalLoadingViewSingleton", "already recycled");
        }
        return true;
    }
}
