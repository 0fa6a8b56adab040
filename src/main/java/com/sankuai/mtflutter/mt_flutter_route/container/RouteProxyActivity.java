/*
 * Opens a target route through the manager's config from a 1x1 window at the top-left corner, then
 * finishes itself and forwards the target's result. It finishes on the first result, on a resume
 * after the target is gone, or, when the target is not transparent, 2000 ms after resuming if no
 * stop has come. The intent's request code is the key for the callback registry, and it is
 * dispatched as cancelled on destroy unless a result was already forwarded.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;

import java.io.Serializable;

/**
 * 1x1 像素的代理页面，负责打开目标页面并转发页面结果
 */
public class RouteProxyActivity extends FragmentActivity {
    /**
     * True only until the first onResume: the resume that follows opening the target must not
     * finish the proxy.
     */
    private boolean skipFinishOnResume = true;
    /**
     * Only the first onStop cancels the pending timed finish.
     */
    private boolean firstStop = true;
    private final int finishMessageCode = 1000;
    private boolean transparent = false;

    private int requestCode;

    private final Handler finishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                // Ignores the message once the activity is already finishing.
                if (msg.what == finishMessageCode && !isFinishing()) {
                    RouteLog.logDebug("RouteProxyActivity: mFinishMsgCode");
                    finish();
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) BundleCharSequence.unwrapBundle(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.x = 0;
        attr.y = 0;
        attr.height = 1;
        attr.width = 1;
        window.setAttributes(attr);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String mtfOpaque = uri.getQueryParameter("mtf_opaque");
            // The values "false" and "0" count as transparent here, as they do in PageConfig.
            transparent = TextUtils.equals(mtfOpaque, "false") || TextUtils.equals(mtfOpaque, "0");
        }

        Serializable data = intent.getSerializableExtra("data");
        // -1 when absent; that value also tells onDestroy there is nothing to cancel.
        requestCode = intent.getIntExtra("requestCode", -1);
        RouteLog.logDebug("RouteProxyActivity: mRequestCode: " + requestCode + " -url: " + url);

        if (savedInstanceState == null) {
            // Opens the target only on first creation; after recreation the target is already
            // open.
            FlutterRouteManager.getInstance().getConfig().openRoute(this, url, data, requestCode);
        } else {
            // Recreated with the target already open, so the next resume means the user came back.
            skipFinishOnResume = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Serializable result = null;
        if (data != null) {
            result = data.getSerializableExtra("resultData");
        }
        // Dispatches with the request code from the launch intent, not the one passed in. It then
        // sets that code to -1 so that onDestroy does not also dispatch a cancel.
        FlutterRouteManager.getInstance().getContainerManager().getCallbackRegistry().dispatchResult(this.requestCode, resultCode, result);
        this.requestCode = -1;
        RouteLog.logDebug("RouteProxyActivity: requestCode: " + requestCode + " - resultCode: " + resultCode + " - result: " + result);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RouteLog.logDebug("RouteProxyActivity: onResume");
        // Typical order: create, then the first resume is skipped and the flag cleared, the target
        // covers the proxy, and the next resume finishes it.
        if (!skipFinishOnResume) {
            finish();
        }
        skipFinishOnResume = false;
        // When the target is not transparent, the proxy finishes itself if its first onStop has
        // not removed this message within 2000 ms.
        if (!transparent) {
            finishHandler.sendEmptyMessageDelayed(finishMessageCode, 2000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        RouteLog.logDebug("RouteProxyActivity: onStop");

        if (firstStop) {
            finishHandler.removeMessages(finishMessageCode);
        }
        firstStop = false;
    }

    @Override
    protected void onDestroy() {
        RouteLog.logDebug("RouteProxyActivity: onDestroy");
        if (requestCode != -1) {
            FlutterRouteManager.getInstance().getContainerManager().getCallbackRegistry().dispatchResult(requestCode, Activity.RESULT_CANCELED, null);
        }
        super.onDestroy();
        // Clears any pending finish message so that it cannot reach a destroyed activity.
        finishHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleCharSequence.wrapBundle(outState);
    }
}
