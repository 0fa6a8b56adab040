/*
 * Handles a code read by the zxing capture screen. A null or empty result just closes the screen.
 * A code containing APP_MOCK_PREFIX is passed with a callback to f_2.a().a, an http(s) code or one
 * under the app's own URI base is opened through a_2.a, and anything else shows a toast. Every
 * path then calls finish(), so each screen handles one scan.
 */
package com.sankuai.meituan.mtmallbiz.dev;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.dianping.nvnetwork.f_2;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.DecodeResult;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;

@Keep
public class DevCaptureActivity extends CaptureActivity {
    private static final String APP_MOCK_PREFIX = "https://mock.example/mw/register";

    @Override
    public void onCreate(Bundle icicle) {
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to come before this call, because Android throws if a window
        // feature is requested after the content view is set.
        super.onCreate(icicle);
    }

    @Override
    protected void handleDecodeResult(DecodeResult result) {
        if (result == null) {
            finish();
            return;
        }

        Log.i("DevCaptureActivity", result.toString());

        String code = result.getText();
        if (code == null || TextUtils.isEmpty(code)) {
            finish();
            return;
        }

        // 匹配类型
        if (appMockMatch(code)) {
            return;
        }

        // The mock check must run first: APP_MOCK_PREFIX begins with https, so routeMatch would
        // otherwise wrap a mock code as a web page.
        if (routeMatch(code)) {
            return;
        }

        Toast.makeText(this, "什么也没匹配出来，请检查你的uri", Toast.LENGTH_SHORT)
            .show();

        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled on key up: the result is set to RESULT_CANCELED and the event is
            // consumed, so the superclass never sees it.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void handleOpenCameraException() {
        finish();
    }

    private boolean appMockMatch(final String code) {
        if (!code.contains(APP_MOCK_PREFIX)) {
            return false;
        }

        // finish() runs as soon as this call returns, without waiting for either callback, so both
        // toasts use the application context rather than this activity.
        f_2.a().a(code, new f_2.a_2() {
            @Override
            public void a() {
                // On success, mock is switched on with a fixed base URL, and each value is kept in
                // networkConfig and copied into DevConfig.
                AppEnv.networkConfig.setMockEnabled(true);
                DevConfig.getInstance().setAppMockOn(AppEnv.networkConfig.isMockEnabled());

                AppEnv.networkConfig.setMockBaseUrl("https://mock.example/");
                DevConfig.getInstance().setAppMockUrl(AppEnv.networkConfig.getMockBaseUrl());

                Toast.makeText(AppContextHolder.getAppContext(),
                        "连接mock成功",
                        Toast.LENGTH_SHORT)
                    .show();
            }

            @Override
            public void a(String msg) {
                Toast.makeText(AppContextHolder.getAppContext(),
                        "连接mock失败，message：" + msg,
                        Toast.LENGTH_SHORT)
                    .show();
            }
        });

        finish();

        return true;
    }

    private boolean routeMatch(String code) {
        final String URI_BASE = "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz";

        String router;

        // 是否https或者http
        if (code.startsWith("http") || code.startsWith("https")) {
            router = URI_BASE + "/web?url=" + Uri.encode(code, ":/?=");
        } else if (code.startsWith(URI_BASE)) {
            router = code;
        } else {
            router = null;
        }

        // router is null only in the else branch, since both other branches build non-empty
        // strings.
        if (TextUtils.isEmpty(router)) {
            return false;
        }

        com.sankuai.waimai.router.a_2.a(this, router);

        finish();

        return true;
    }
}
