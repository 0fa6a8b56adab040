/*
 * Wraps request Observables so that, on each subscription, the current account name and token are
 * read from the configured account provider. They are written into the shared params holder before
 * the wrapped request is subscribed. Two single-value sources feed combineLatest, whose combiner
 * builds the request Observable, and flatMap then subscribes to it.
 */
package com.meituan.epassport.base.util;

import com.meituan.epassport.base.ConfigHolder;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class AccountRequestHelper {
    /**
     * Each source emits exactly one value and completes, so combineLatest calls the combiner once
     * with (accountName, token). If either source errors, the combined stream errors and the
     * combiner is never called, so the request never starts.
     */
    public static <R> Observable<R> combineLatestCredentials(final Func2<String, String, Observable<R>> responseObservableCreater) {
        return Observable.combineLatest(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                emitAccountName(subscriber);
            }
        }), Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                emitToken(subscriber);
            }
        }), responseObservableCreater).flatMap(new Func1<Observable<R>, Observable<R>>() {
            @Override
            public Observable<R> call(Observable<R> rObservable) {
                return rObservable;
            }
        });
    }

    private static void emitAccountName(Subscriber<? super String> subscriber) {
        if (!subscriber.isUnsubscribed()) {
            try {
                String accountName = ConfigHolder.INSTANCE.getAccountProvider().getAccountName();
                // A null account name becomes an empty string, so the combiner always receives
                // non-null values; emitToken applies the same rule to the token.
                if (null == accountName) {
                    accountName = "";
                }
                subscriber.onNext(accountName);
                subscriber.onCompleted();
            } catch (Throwable e) {
                // Any throwable from the provider lookup is delivered as onError instead of
                // escaping the subscribe call.
                subscriber.onError(e);
            }
        }
    }

    private static void emitToken(Subscriber<? super String> subscriber) {
        if (!subscriber.isUnsubscribed()) {
            try {
                String token = ConfigHolder.INSTANCE.getAccountProvider().getToken();
                if (null == token) {
                    token = "";
                }
                subscriber.onNext(token);
                subscriber.onCompleted();
            } catch (Throwable e) {
                subscriber.onError(e);
            }
        }
    }

    /**
     * The origin Observable already exists when this is called but is subscribed only through
     * flatMap, after bindCredentials has stored the values. Re-subscribing the result reads the
     * credentials again.
     */
    public static <T> Observable<T> withCredentials(final Observable<T> origin) {
        return combineLatestCredentials(new Func2<String, String, Observable<T>>() {
            @Override
            public Observable<T> call(String accountName, String token) {
                return bindCredentials(origin, accountName, token);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Observable bindCredentials(Observable origin, String accountName, String token) {
        // The params holder is shared by all requests, so the most recent subscription's values
        // are the ones it holds.
        ConfigHolder.INSTANCE.getParamsHolder().setToken(token);
        ConfigHolder.INSTANCE.getParamsHolder().setAccountName(accountName);
        return origin;
    }
}
