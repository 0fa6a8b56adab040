package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.support.v4.content.Loader;

import com.sankuai.android.jarvis.ExecutorProvider;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.exception.HttpException;

/**
 * This class used for retrofit2 Call.
 */
public final class CallLoader<D> extends Loader<AsyncResult<D>> implements Callback<D> {

    /**
     * Loads the given call, or, when it is null, a call that the factory creates off the main
     * thread.
     */
    public CallLoader(Context context, Call<D> call, CallFactory<D> callFactory, boolean cacheable) {
        super(context);
        this.pendingCall = call;
        this.callFactory = callFactory;
        this.cacheable = cacheable;
    }

    public interface CallFactory<D> {
        Call<D> createCall();
    }

    private CallFactory<D> callFactory;

    private AsyncResult<D> result;

    // whether a failed result is loaded again instead of being delivered.
    private boolean cacheable;

    private Call<D> pendingCall;

    private Call<D> activeCall;

    @Override
    protected void onStartLoading() {

        // A canceled call is never sent again. Each later start only reports the cancellation
        // again.
        if (pendingCall != null && pendingCall.isCanceled()) {
            deliverCancellation();//call was canceled before, deliver the cancellation.
        } else if (result == null || (!result.isSuccess() && cacheable)) { // no result yet, or the previous load failed and should be retried.
            result = null;//clear the previous result before start loading
            if (pendingCall != null) {
                // A Call can be executed only once. pendingCall is kept as a template, and every
                // load or retry sends a fresh clone.
                activeCall = pendingCall.clone();
                activeCall.enqueue(this);
            } else if (callFactory != null) {
                ExecutorProvider.getExecutor().execute(new Runnable() {//create a call in non-main thread.
                    @Override
                    public void run() {
                        // The loader may be abandoned before the executor runs this task. In that
                        // case no call is created.
                        synchronized (CallLoader.this) {
                            if (!isAbandoned()) {
                                pendingCall = callFactory.createCall();
                                if (pendingCall != null) {
                                    activeCall = pendingCall.clone();
                                    activeCall.enqueue(CallLoader.this);
                                }
                            }
                        }
                    }
                });
            }
        } else {
            deliverResult(result);//use the cached result.
        }
    }

    @Override
    public void onResponse(Call<D> call, Response<D> response) {
        if (response != null && response.isSuccessful()) {
            result = AsyncResult.success(response.body());
        } else {
            // A null response or an unsuccessful HTTP status is stored as a failure. With
            // cacheable set, the next start loads again instead of delivering it.
            result = AsyncResult.failure(new HttpException(response));
        }
        deliverResult(result);
    }

    @Override
    public void onFailure(Call<D> call, Throwable throwable) {
        result = AsyncResult.failure(throwable);
        deliverResult(result);
    }

    @Override
    protected void onAbandon() {
        // Stops any in-flight request. Clearing result afterwards makes the next start load from
        // scratch.
        synchronized (this) {
            if (activeCall != null) {
                if (!activeCall.isCanceled()) {
                    activeCall.cancel();
                }
                activeCall = null;
            }
        }
        result = null;
    }
}
