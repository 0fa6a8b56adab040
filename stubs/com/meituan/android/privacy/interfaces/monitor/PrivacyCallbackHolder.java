// Stand-in for the privacy SDK's monitor callback holder (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces.monitor;

public class PrivacyCallbackHolder {
    public static PrivacyCallback callback;
}
