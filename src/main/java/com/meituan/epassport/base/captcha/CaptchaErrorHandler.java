package com.meituan.epassport.base.captcha;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

/**
 * Second look at a failed login. The sign-in service asks for no picture captcha before a login, so
 * the error goes on to the screen as it was.
 */
public final class CaptchaErrorHandler {
    private CaptchaErrorHandler() {
    }

    public static <T> Observable<T> handleError(FragmentActivity activity, Throwable e, Map params, Action1<Map> retry) {
        return Observable.error(e);
    }
}
