/*
 * Loader that subscribes to an RxJava observable, wraps each emitted item or error in an
 * AsyncResult and delivers it to the loader's callbacks. The last result is kept, so a later start
 * redelivers it, unless it is a failure and refreshWhenStale is set, in which case the result is
 * dropped and the loader subscribes again.
 */
package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.support.v4.content.Loader;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * This class used for rxjava observable.
 */
public class RxLoader<D> extends Loader<AsyncResult<D>> implements Observer<D> {

    public RxLoader(Context context, Observable<D> observable, boolean refreshWhenStale) {
        super(context);
        this.observable = observable;
        this.refreshWhenStale = refreshWhenStale;
    }

    private Observable<D> observable;

    private Subscription subscription;

    private AsyncResult<D> result;

    private boolean refreshWhenStale;

    @Override
    protected void onStartLoading() {
        // The first start subscribes. While a subscription exists but nothing has arrived yet, a
        // start does nothing.
        if (subscription == null) {
            subscription = observable.subscribe(this);
        } else if (result != null) {
            if (result.isSuccess() || !refreshWhenStale) {
                deliverResult(result);
            } else { // previous load failed, subscribe again.
                result = null;
                subscription = observable.subscribe(this);
            }
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable throwable) {
        result = AsyncResult.failure(throwable);
        deliverResult(result);
    }

    @Override
    public void onNext(D data) {
        result = AsyncResult.success(data);
        deliverResult(result);
    }

    @Override
    protected void onAbandon() {
        if (subscription != null) {
            // Clearing the subscription makes the next start subscribe afresh. The cached result
            // is left as it is.
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected void onReset() {
        onAbandon();
    }
}
