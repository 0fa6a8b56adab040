// Stand-in for the privacy SDK's permission check result (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces.monitor;

public class PermissionResult {
    public String permission;
    public String token;
    public int code;

    public PermissionResult(String permission, String token, int code) {
        this.permission = permission;
        this.token = token;
        this.code = code;
    }
}
