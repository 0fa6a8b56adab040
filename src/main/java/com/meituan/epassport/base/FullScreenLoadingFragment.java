/*
 * Loading dialog fragment whose window has no title, no padding and a transparent background, and
 * fills the screen. showLoading and hideLoading switch the inherited LoadingDialog.
 */
package com.meituan.epassport.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 全屏的loading对话框
 */
public class FullScreenLoadingFragment<U> extends LoadingFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The no-title feature is requested before super.onActivityCreated sets the dialog's
            // content, since window features must be requested before content is added.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);

        // Window size and background are set after super, once the content view exists.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    public void showLoading() {
        // Does nothing before onViewCreated has created the LoadingDialog.
        if (loadingDialog != null) {
            loadingDialog.setLoading(true);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.setLoading(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (getDialog() != null && getDialog().isShowing()) {
                // While the dialog is showing, the decor view is made visible again on stop; any
                // exception here is ignored.
                getDialog().getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }
}
