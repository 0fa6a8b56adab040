/*
 * Dialog fragment that owns a LoadingDialog for its subclasses; the LoadingDialog is built in
 * onViewCreated and switched off in onDestroy.
 */
package com.meituan.epassport.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * loading对话框
 */
public class LoadingFragment extends DialogFragment {

    protected LoadingDialog loadingDialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = new LoadingDialog(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no view was ever created, for example when the fragment is destroyed before
        // onViewCreated runs.
        if (loadingDialog != null) {
            loadingDialog.setLoading(false);
        }
    }
}
