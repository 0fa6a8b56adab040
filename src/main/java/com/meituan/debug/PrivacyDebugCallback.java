/*
 * Wraps whatever privacy callback was installed before, forwarding every event to it unchanged.
 * Results whose code is in a fixed list are also turned into one text line each on the debug
 * overlay. Start and finish notifications are only forwarded.
 */
package com.meituan.debug;

import com.meituan.android.privacy.interfaces.monitor.PermissionResult;
import com.meituan.android.privacy.interfaces.monitor.PrivacyCallback;
import com.meituan.android.privacy.interfaces.request.PrivacyRequest;

import java.util.Arrays;
import java.util.List;

/**
 * 隐私违规回调
 *
 */
public class PrivacyDebugCallback implements PrivacyCallback {

    //需要记录的隐私违规错误码
    private final List<Integer> ignoredCodes;
    //Debug悬浮窗
    private final PrivacyDebugView debugView;
    //原本的隐私授权回调
    private final PrivacyCallback delegate;

    public PrivacyDebugCallback(PrivacyCallback delegate, PrivacyDebugView debugView) {
        // Results with any of these five codes are written to the overlay; every other code is
        // only forwarded.
        ignoredCodes = Arrays.asList(-2, -12, -1, -11, -100);
        this.delegate = delegate;
        this.debugView = debugView;
    }

    @Override
    public void onResult(PermissionResult result) {
        // The wrapped callback is null when nothing was installed before, and then forwarding is
        // skipped.
        if (delegate != null) {
            delegate.onResult(result);
        }
        if (ignoredCodes.contains(result.code)) {
            String permissionTag = result.permission;
            String token = result.token;
            int errorCode = result.code;
            // Permission, token and code are joined into one line; addRecord posts it to the main
            // thread, so this method may run on any thread.
            String msg = "权限: " + permissionTag + ", token:" + token + ", 错误码: " + errorCode;
            //新增一条隐私授权记录
            debugView.addRecord(msg);
        }
    }

    @Override
    public void onRequestStart(PrivacyRequest request, int i) {
        if (delegate != null) {
            delegate.onRequestStart(request, i);
        }
    }

    @Override
    public void onRequestFinish(PrivacyRequest request, int i) {
        if (delegate != null) {
            delegate.onRequestFinish(request, i);
        }
    }
}
