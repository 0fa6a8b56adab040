// Stand-in for the web container SDK's page-load listener (outside code, not served by any registry).
package com.sankuai.meituan.android.knb.listener;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

public interface OnWebClientListener {
    boolean shouldOverrideUrlLoading(String url);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onReceivedSslError(SslErrorHandler handler, SslError error);

    void onPageStarted(String url, Bitmap favicon);

    void onPageFinished(String url);
}
