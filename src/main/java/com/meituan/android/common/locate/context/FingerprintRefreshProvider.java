/*
 * Decides when to run extra Wi-Fi scans whose results feed the Wi-Fi fingerprint handler, spacing
 * them by a configured interval measured from lastScanTime. refreshFingerprint runs on
 * WorkExecutor and returns early if there is no Wi-Fi manager, if its receiver is already
 * registered, or if the interval has not passed. Otherwise it registers a scan-results receiver
 * when no other scan is running, starts a scan and stamps the time. The receiver hands fresh
 * results to WifiFingerprintHandler and then unregisters itself. updateScanTime lets scans made
 * elsewhere push lastScanTime forward.
 */
package com.meituan.android.common.locate.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.common.locate.config.LocateConfig;
import com.meituan.android.common.locate.fingerprint.WifiFingerprintHandler;
import com.meituan.android.common.locate.gears.DebugLog;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.WorkExecutor;
import com.meituan.android.privacy.interfaces.MtWifiManager;
import com.meituan.android.privacy.interfaces.Privacy;

/**
 * 该类仅用于WiFi指纹升级的更新时间更新和刷新时机控制
 * 不能用于其他工作
 */
public class FingerprintRefreshProvider {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FingerprintRefreshProvider instance;
    /**
     * Stays null, along with wifiManager, when ContextHolder had no context at construction;
     * refreshFingerprint then does nothing.
     */
    private Context context;
    private MtWifiManager wifiManager;

    //上次扫描时间
    private long lastScanTime;
    /**
     * True from just before registration until unregistration, so one pending scan blocks further
     * refreshes and unregisterScanReceiver runs only once per registration.
     */
    private boolean isRegistered;

    private final BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                DebugLog.log(" FingerprintRefreshProvider::onReceive Action: intent may null", 3);
                return;
            }
            // Handling moves onto WorkExecutor, the same executor refreshFingerprint uses, so the
            // shared fields are touched there.
            WorkExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                        boolean isSuccess = true;
                        // EXTRA_RESULTS_UPDATED exists only from API 23 (M); older versions treat
                        // every broadcast as fresh results.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            isSuccess = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                        }
                        DebugLog.log(" FingerprintRefreshProvider::onReceive Action: " + intent.getAction() + " isSuccess："+ isSuccess, 3);
                        if (isSuccess && wifiManager != null && !WifiScanProvider.getInstance(FingerprintRefreshProvider.this.context).isScanning()) {
                            wifiManager.getConnectionInfo();
                            WifiScanProvider.getInstance(context).refreshScanResults();
                            WifiFingerprintHandler.onScanResults(WifiScanProvider.getInstance(context).getScanResults());

                        }
                        // Runs for every scan-results broadcast, successful or not, so each
                        // registration serves exactly one scan.
                        unregisterScanReceiver();
                    }
                }
            });
        }
    };

    private FingerprintRefreshProvider() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return;
        }
        this.context = context;
        wifiManager = Privacy.createWifiManager(this.context, "pt-dccdf1d01d403fa2");
    }

    public static FingerprintRefreshProvider getInstance() {
        if (instance == null) {
            synchronized (FingerprintRefreshProvider.class) {
                if (instance == null) {
                    instance = new FingerprintRefreshProvider();
                }
            }
        }
        return instance;
    }

    private void registerScanReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(scanResultReceiver, filter);
    }

    private void unregisterScanReceiver() {
        if (!isRegistered) {
            return;
        }
        isRegistered = false;
        if (context != null) {
            context.unregisterReceiver(scanResultReceiver);
        }
    }

    /**
     * Stamps the current time whatever isSuccess is; the flag is only logged, so even a failed
     * scan made elsewhere delays the next refresh by a full interval.
     */
    public void updateScanTime(final boolean isSuccess) {
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                lastScanTime = SystemClock.elapsedRealtime();

                LogUtils.log(" FingerprintRefreshProvider::updateScanTime isSuccess:" + isSuccess + " is WifiInfoProvider");

            }
        });

    }

    public void refreshFingerprint() {
        WorkExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (wifiManager == null) {
                    return;
                }

                if (isRegistered) {
                    return;
                }

                long currentTime = SystemClock.elapsedRealtime();
                // elapsedRealtime ignores wall-clock changes; with lastScanTime still 0, the first
                // difference is the time since boot.
                long scanTime = currentTime - lastScanTime;
                long fingerprintWifiRefreshInterval = LocateConfig.getInstance().getFingerprintWifiRefreshInterval();
                // The configured interval is in seconds and is compared in milliseconds: an
                // interval of 30 skips refreshes until more than 30000 ms have passed.
                if (scanTime <= fingerprintWifiRefreshInterval * 1000) {
                    LogUtils.log(" FingerprintRefresh::scantime:" + scanTime + " fingerprintWifiRefreshInterval:" + fingerprintWifiRefreshInterval);
                    return;
                }

                // 仅在未有其他扫描进行时自行监听扫描结果
                if (!WifiScanProvider.getInstance(context).isScanning()) {
                    // When another scan is already running, no receiver is registered, but the
                    // scan below is still started.
                    isRegistered = true;
                    registerScanReceiver();
                }

                boolean isSuccess = wifiManager.startScan();
                // Stamped even when startScan fails, so a failed attempt also waits one interval
                // before the next.
                lastScanTime = SystemClock.elapsedRealtime();
                // A scan that did not start sends no broadcast, so the receiver is released here
                // instead.
                if (!isSuccess) {
                    unregisterScanReceiver();
                }
                LogUtils.log(" FingerprintRefresh::updateScanTime isSuccess:" + isSuccess);
            }
        });

    }


}
