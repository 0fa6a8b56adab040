/*
 * Base dialog fragment that makes its dialogs borderless, full-screen and titleless, and
 * implements FragmentResultCallback so a subclass can itself be passed where a callback is
 * expected. The no-title feature is requested before super.onActivityCreated and the window size
 * is set after it. Loading state goes through the base class's loadingController. Child dialogs
 * are hosted in this fragment's child fragment manager.
 */
package com.meituan.epassport.core.basis;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.meituan.epassport.base.BaseDialogFragment;
import com.meituan.epassport.theme.ThemeManager;

public abstract class SimpleDialogFragment<T, U> extends BaseDialogFragment
        implements FragmentResultCallback<T> {

    protected ChangeListener<U> changeListener;

    public void setChangeListener(ChangeListener<U> changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so STYLE_NO_FRAME and the theme's dialog
        // style apply to it.
        setStyle(STYLE_NO_FRAME, ThemeManager.theme.getDialogStyle());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which happens in the base
        // onActivityCreated. A later call throws.
        if (null != getDialog() && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        super.onActivityCreated(savedInstanceState);
        if (null != getDialog() && getDialog().getWindow() != null) {
            // Runs after the content is attached: the window fills the screen, and ADJUST_NOTHING
            // keeps it from resizing when the soft keyboard opens.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void addControllerView(View view) {

    }

    @Override
    public void showLoading() {
        loadingController.setLoading(true);
    }

    @Override
    public void dismissLoading() {
        loadingController.setLoading(false);
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        // A dialog shown with this fragment as its callback, as in
        // YodaVoiceFragment.showVerifyFragment, is nested in this fragment's child manager.
        return getChildFragmentManager();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps a still-showing dialog's decor view visible after onStop. Any exception, such as a
        // null window, is ignored.
        try {
            if (null != getDialog() && getDialog().isShowing()) {
                Window window = getDialog().getWindow();
                window.getDecorView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the listener stops any change notifications after destruction.
        changeListener = null;
    }

    public interface ChangeListener<U> {

        void onChanged(U data);
    }

}
