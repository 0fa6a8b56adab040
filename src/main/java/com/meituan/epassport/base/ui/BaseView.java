package com.meituan.epassport.base.ui;

import android.support.v4.app.FragmentActivity;

/**
 * What every presenter needs from its screen.
 */
public interface BaseView {
    FragmentActivity getFragmentActivity();

    void showLoading();

    void hideLoading();
}
