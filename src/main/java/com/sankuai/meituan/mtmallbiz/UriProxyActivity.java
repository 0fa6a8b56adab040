/*
 * Serves as an entry point for an incoming URI. It logs the Intent's data, then calls
 * startFromProxyActivity, which passes this activity to b.a and finishes in either callback. When
 * ActivityStackManager reports the main activity not alive, that call is deferred. Performance
 * monitoring is turned off, a pending task that calls startFromProxyActivity on this same instance
 * is registered, and WelcomeActivity is started.
 */
package com.sankuai.meituan.mtmallbiz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.PerformanceMonitor;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.mtmallbiz.welcome.WelcomeActivity;
import com.sankuai.waimai.router.c.e;
import com.sankuai.waimai.router.c.j;

@Keep
public class UriProxyActivity extends BaseActivity {

    private static final String TAG = "UriProxyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 记录URI信息
        logUri();

        // 检查主页是否已在运行
        boolean running = ActivityStackManager.getInstance().isMainActivityAlive();
        Logger.info(TAG, "UriProxyActivity::running: " + running);

        if (!running) {
            PerformanceMonitor.getInstance().setEnabled(false);
            // The alias names this instance for the deferred task. The activity stays open while
            // it waits, because finish() is called only from the b.a callbacks.
            UriProxyActivity proxyActivity = this;
            // 设置主页启动成功后的回调任务
            ActivityStackManager.getInstance().setPendingTask(() -> {
                Logger.info(TAG, "startFromProxyActivity from mainStartTask ");
                proxyActivity.startFromProxyActivity();
            });
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        } else {
            Logger.info(TAG, "startFromProxyActivity immediately");
            // 直接跳转
            startFromProxyActivity();
        }
    }

    private void startFromProxyActivity() {
        // finish() is reached only through these two callbacks, so this activity stays open if b.a
        // invokes neither.
        com.sankuai.waimai.router.common.b.a(this, new e() {
            @Override
            public void a(@NonNull j result) {
                // 成功跳转后结束UriProxyActivity
                finish();
            }

            @Override
            public void a(@NonNull j result, int code) {
                // 跳转出错时也结束UriProxyActivity
                finish();
            }
        });
    }

    /**
     * 记录Intent中包含的URI信息
     */
    private void logUri() {
        Intent intent = getIntent();
        // Each missing piece, whether no Intent or an Intent without a data URI, logs its own
        // message and returns, so uri.toString() runs only on a non-null URI.
        if (intent == null) {
            Logger.info(TAG, "logUri: intent is null");
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            Logger.info(TAG, "logUri: uri is null");
            return;
        }

        Logger.info(TAG, "logUri: " + uri.toString());
    }
}
