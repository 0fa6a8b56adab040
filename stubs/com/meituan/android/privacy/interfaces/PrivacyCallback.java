// Stand-in for the privacy SDK's sensitive-API callback (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

public interface PrivacyCallback {
    void onError(int code, String method, Throwable throwable);

    void onUse(String method, boolean background);
}
