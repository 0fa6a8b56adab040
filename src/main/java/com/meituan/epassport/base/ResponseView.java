package com.meituan.epassport.base;

import android.support.v4.app.FragmentActivity;

/**
 * A screen that takes the answer of its one request.
 */
public interface ResponseView<R> {
    void onResult(R result);

    FragmentActivity getActivity();

    default void showLoading() {
    }

    default void hideLoading() {
    }
}
