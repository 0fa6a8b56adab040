/*
 * Wraps one indeterminate ProgressDialog that setLoading() shows or hides.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner shown over a screen while its request runs.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        // Not cancelable, so back or an outside tap cannot dismiss the spinner while the request
        // runs.
        dialog.setCancelable(false);
    }

    public void setLoading(boolean loading) {
        // Both branches check the current state, so repeated calls with the same value do nothing.
        if (loading && !dialog.isShowing()) {
            dialog.show();
        } else if (!loading && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
