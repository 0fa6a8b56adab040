/*
 * Declares the cookie operations that a web view backend must offer: turning cookie acceptance on
 * or off, writing and reading cookies by URL, clearing session, all or expired cookies, checking
 * whether any exist, and flushing.
 */
package com.sankuai.titans.protocol.webadapter;

import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.webkit.ValueCallback;

public interface IWebViewCookieManager {
    void setAcceptCookie(boolean accept);

    boolean acceptCookie();

    void setCookie(String url, String value);

    @RequiresApi
    void setCookie(String url, String value, @Nullable ValueCallback<Boolean> valueCallback);

    String getCookie(String url);

    void removeSessionCookie();

    @RequiresApi
    void removeSessionCookies(@Nullable ValueCallback<Boolean> valueCallback);

    void removeAllCookie();

    @RequiresApi
    void removeAllCookies(@Nullable ValueCallback<Boolean> valueCallback);

    void removeExpiredCookie();

    @RequiresApi
    void flush();

    boolean hasCookies();
}
