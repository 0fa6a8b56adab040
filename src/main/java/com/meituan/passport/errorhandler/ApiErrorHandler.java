/*
 * Builds a chain of error handlers over an RxJava stream. chainHandlers wraps the source with this
 * handler through onErrorResumeNext, then hands the wrapped stream to the next node, so any error
 * this handler re-emits reaches the next handler. handleError passes only an ApiException whose
 * activity is still alive to the subclass hook, and every other error is re-emitted unchanged.
 */
package com.meituan.passport.errorhandler;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.ChainNode;

import rx.Observable;

public abstract class ApiErrorHandler<T> extends ChainNode<ApiErrorHandler<T>> {

    /**
     * Held weakly so a pending request does not keep a closed activity reachable; once it is
     * cleared, the errors pass through.
     */
    private java.lang.ref.WeakReference<FragmentActivity> activityRef;

    public ApiErrorHandler(FragmentActivity activity) {
        this.activityRef = new java.lang.ref.WeakReference<>(activity);
    }

    public final Observable<T> chainHandlers(Observable<T> baseObservable) {
        Observable<T> observable = baseObservable.onErrorResumeNext(this::handleError);

        // 依次把后续处理器串联到 observable 上
        return getNext() == null ? observable : getNext().chainHandlers(observable);
    }

    public Observable<T> handleError(Throwable throwable) {

        if (throwable instanceof ApiException) {
            FragmentActivity activity = this.activityRef.get();
            if (activity != null) {
                return handleApiException(((ApiException) throwable), activity);
            }
        }

        return Observable.error(throwable);
    }

    public abstract Observable<T> handleApiException(ApiException ex, FragmentActivity activity);

}
