// Stand-in for the privacy SDK's permission request (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces.request;

public class PrivacyRequest {
    public final String permission;
    public final String token;

    public PrivacyRequest(String permission, String token) {
        this.permission = permission;
        this.token = token;
    }
}
