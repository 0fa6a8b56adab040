/*
 * Default hooks that the fragment consults on success and on errors. Each returns false, meaning
 * unhandled, so the fragment's own toast and finish logic runs.
 */
package com.meituan.epassport.subaccount.callback.handler;

import android.support.v4.app.FragmentActivity;

public class DefaultErrorHandler {
    public boolean onFragmentEvent(FragmentActivity activity) {
        return false;
    }

    public boolean onFragmentError(FragmentActivity activity, Throwable apiError) {
        return false;
    }

    public boolean onFragmentFailure(FragmentActivity activity, Throwable throwable) {
        return false;
    }

}
