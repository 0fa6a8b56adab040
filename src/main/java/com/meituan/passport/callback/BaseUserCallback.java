/*
 * Base for login result callbacks that hold their host only weakly, so a pending request does not
 * keep a closed screen alive. Each constructor sets one of the two references and leaves the other
 * null. onSuccess unwraps the reference that is set and dispatches to the matching abstract
 * handleSuccess overload. The four flags let subclasses switch off dismissal, tracking, reporting
 * or notification.
 */
package com.meituan.passport.callback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.result.ResultCallback;

import java.lang.ref.WeakReference;

public abstract class BaseUserCallback<T> implements ResultCallback<T> {

    protected boolean dismissOnSuccess = true;

    protected boolean trackEnabled = true;

    protected boolean reportEnabled = true;

    protected boolean notifyEnabled = true;

    protected WeakReference<Fragment> fragmentRef;

    protected WeakReference<FragmentActivity> activityRef;

    public BaseUserCallback(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    public BaseUserCallback(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void setDismissOnSuccess(boolean dismissOnSuccess) {
        this.dismissOnSuccess = dismissOnSuccess;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    // the activity reference takes precedence over the fragment reference
    @Override
    public void onSuccess(T data) {

        if (activityRef != null) {
            // get() returns null once the host has been collected, so each handleSuccess overload
            // has to accept a null host.
            handleSuccess(data, activityRef.get());
        } else if (fragmentRef != null) {
            handleSuccess(data, fragmentRef.get());
        }
    }

    protected abstract void handleSuccess(T data, Fragment fragment);

    protected abstract void handleSuccess(T data, FragmentActivity activity);
}
