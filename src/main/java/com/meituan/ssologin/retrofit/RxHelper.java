/*
 * Supplies ObservableTransformers that wrap NetService Observables in one fixed chain. The stream
 * passes through NetExceptionHandler.HttpResponseFunc, then .a(1L), then the schedulers given to
 * .b, .c and .a. An optional IBaseView shows progress on subscribe and hides it from the error
 * callback and from the Consumer handed to .b. The three overloads differ only in where the
 * schedulers come from, whether a view is used, and whether hiding waits 500 ms. hideProgress does
 * the hiding for all of them.
 */
package com.meituan.ssologin.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.meituan.ssologin.util.SsoUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {

    /**
     * The caller chooses all three schedulers and the delay flag, and mBaseView may be null for a
     * call without UI. T is not used in the body, so the transformer is returned raw.
     */
    public static final <T> ObservableTransformer singleModeThread(final Scheduler subscribeThread, final Scheduler unSubscribeThread, final Scheduler observeThread, final IBaseView mBaseView, final boolean isDelayHideProgress) {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable observable) {
                // The operators apply in the written order, and observeThread is passed again
                // after each callback operator, the same way as in the other two overloads.
                return observable
                        .a(new NetExceptionHandler.HttpResponseFunc())
                        .a(1L)
                        .b(subscribeThread)
                        .c(unSubscribeThread)
                        .a(observeThread)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // A null view is skipped, so this overload also works for
                                // background calls.
                                if (mBaseView != null){
                                    mBaseView.showProgress();
                                }
                            }
                        })
                        .a(observeThread)
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The error path and the Consumer given to .b hide progress with
                                // the same delay flag, so both routes end the indicator the same
                                // way.
                                hideProgress(mBaseView, isDelayHideProgress);
                            }
                        })
                        .a(observeThread)
                        .b(new Consumer() {
                            @Override
                            public void accept(Object ignored) throws Exception {
                                hideProgress(mBaseView, isDelayHideProgress);
                            }
                        })
                        .a(observeThread);
            }
        };
    }
    
    /**
     * No view is involved and the three callbacks are empty. Schedulers.b() is passed to .b and
     * .c, and AndroidSchedulers.mainThread() everywhere the other overloads pass observeThread.
     */
    public static final <T> ObservableTransformer singleModeThread() {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable observable) {
                return observable
                        .a(new NetExceptionHandler.HttpResponseFunc())
                        .a(1L)
                        .b(Schedulers.b())
                        .c(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {

                            }
                        })
                        .a(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        })
                        .a(AndroidSchedulers.mainThread())
                        .b(new Consumer() {
                            @Override
                            public void accept(Object ignored) throws Exception {

                            }
                        })
                        .a(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Uses the same fixed schedulers as the no-argument overload, but with a view, and always
     * delays hiding by 500 ms.
     */
    public static final <T> ObservableTransformer singleModeThread(final IBaseView mBaseView) {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable observable) {
                return observable
                        .a(new NetExceptionHandler.HttpResponseFunc())
                        .a(1L)
                        .b(Schedulers.b())
                        .c(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                if (mBaseView != null){
                                    mBaseView.showProgress();
                                }
                            }
                        })
                        .a(AndroidSchedulers.mainThread())
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgress(mBaseView, true);
                            }
                        })
                        .a(AndroidSchedulers.mainThread())
                        .b(new Consumer() {
                            @Override
                            public void accept(Object ignored) throws Exception {
                                hideProgress(mBaseView, true);
                            }
                        })
                        .a(AndroidSchedulers.mainThread());
            }
        };
    }


    private static void hideProgress(IBaseView mBaseView, boolean isDelayHideProgress){
        // Nothing was shown for a null view, so there is nothing to hide.
        if (mBaseView == null){
            return;
        }
        if (isDelayHideProgress == false){
            mBaseView.hideProgress();
            return;
        }
        //延迟500毫秒后在主线程隐藏加载进度
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper runs the hide on the main thread, whatever thread the error
        // or item arrived on. It runs 500 ms after the call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An exception from hideProgress, for example from a view that is already gone, is
                // logged here rather than thrown on the main looper.
                try {
                    mBaseView.hideProgress();
                } catch (Exception e) {
                    SsoUtils.logException(e);
                }
            }
        }, 500);
    }
}
