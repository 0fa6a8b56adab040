package com.meituan.epassport.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

/**
 * Dialog of the older screens with a spinner shown over it while its request runs.
 */
public class BaseDialogFragment extends DialogFragment {
    protected LoadingDialog loadingController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingController = new LoadingDialog(getActivity());
    }
}
