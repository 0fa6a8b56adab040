package com.meituan.epassport.base;

import android.arch.lifecycle.Observer;
import android.support.v4.app.DialogFragment;

/**
 * A step shown as a dialog over a flow (e.g. replacing a weak password). It takes the answer of its
 * request as R and hands what the flow continues with, U, to the listener the flow set.
 */
public abstract class SmsVerifyFragment<R, U> extends DialogFragment implements ResponseView<R> {
    protected ResultListener<U> resultObserver;

    public interface ResultListener<U> extends Observer<U> {
    }

    public void setResultListener(ResultListener<U> listener) {
        resultObserver = listener;
    }

    protected void close() {
        dismissAllowingStateLoss();
    }
}
