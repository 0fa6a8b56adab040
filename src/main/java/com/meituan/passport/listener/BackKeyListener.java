/*
 * Listens for dialog keys and runs handleBack whenever the back key arrives. It always returns
 * false, so the event is not consumed and the dialog's own handling still runs.
 */
package com.meituan.passport.listener;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.meituan.passport.ActivityChecker;
import com.meituan.passport.LoginActivity;
import com.meituan.passport.utils.ModeUtils;

/**
 * 返回键监听事件类
 */
public class BackKeyListener implements DialogInterface.OnKeyListener {

    /**
     * This may be null, in which case handleBack does nothing.
     */
    private DialogFragment fragment;

    public BackKeyListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The event action is not checked, so handleBack runs for every back key event the dialog
        // delivers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return false;
    }

    /**
     * 返回按钮监听事件处理
     */
    public void handleBack() {
        if (fragment == null) {
            return;
        }
        // b() runs in every mode and before the activity check. In mode 3, the LoginActivity
        // additionally gets onBackPressed, but only while ActivityChecker reports it available.
        fragment.b();
        FragmentActivity fa = fragment.getActivity();
        //模式 3 下同时让 LoginActivity 处理返回
        if (fa instanceof LoginActivity && ModeUtils.getMode() == 3 && !ActivityChecker.isUnavailable(fa)) {
            ((LoginActivity) fa).onBackPressed();
        }
    }

}
