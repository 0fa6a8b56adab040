package com.meituan.epassport.core.basis;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meituan.epassport.EpassportException;

/**
 * The owner of an older dialog: hears the dialog's result, shows its loading state, and lends the
 * fragment manager further dialogs are shown in.
 */
public interface FragmentResultCallback<T> {
    void onPostSuccess(T result);

    void onPostFailure(EpassportException e);

    void addControllerView(View view);

    void showLoading();

    void dismissLoading();

    FragmentManager getOwnerFragmentManager();

    /** The login mode (account platform, see LoginModeUtils) the owner works in. */
    int mode();
}
