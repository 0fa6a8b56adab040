// Stand-in for the web view with hardened defaults used by the IM SDK (outside code, not served by any
// registry): file access through the web view is off.
package com.meituan;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SafeWebView extends WebView {
    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setAllowFileAccess(false);
    }
}
