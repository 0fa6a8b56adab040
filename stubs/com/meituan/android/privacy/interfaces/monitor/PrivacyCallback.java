// Stand-in for the privacy SDK's monitor callback (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces.monitor;

import com.meituan.android.privacy.interfaces.request.PrivacyRequest;

public interface PrivacyCallback {
    void onResult(PermissionResult result);

    void onRequestStart(PrivacyRequest request, int code);

    void onRequestFinish(PrivacyRequest request, int code);
}
