/*
 * Builds snapshot records about waiting for wifi, scanning for wifi and arbitrary caller-supplied
 * key-value pairs, then uploads them. Each report method checks report switches and the
 * application context, fills a fresh ConcurrentHashMap with the base class's common parameters,
 * adds its own fields and a fixed logType tag, and passes the map to SnapshotUploader under one
 * channel name. One lazily created shared instance serves all callers.
 */
package com.meituan.android.common.locate.gears;

import com.meituan.android.common.locate.context.ContextHolder;
import com.meituan.android.common.locate.config.ReportSwitch;
import com.meituan.android.common.locate.config.ReportSwitchHelper;
import com.meituan.android.common.locate.report.upload.SnapshotUploader;
import com.meituan.android.common.locate.util.GsonProvider;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GearsPointReporter extends BaseReporter {

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile GearsPointReporter instance;
    
    private GearsPointReporter(){
    }
    
    /**
     * The outer check skips locking once the instance exists, and the inner check stops two racing
     * threads from both constructing one.
     */
    public static GearsPointReporter getInstance(){
        if(null==instance){
            synchronized(GearsPointReporter.class){
                if(null==instance){
                    instance=new GearsPointReporter();
                }
            }
        }
        return instance;
    }
    
    /**
     * The log line runs before any switch check, so it is written even when reporting is off.
     * Uploading needs the general switch and the wait-wifi switch from ReportSwitchHelper.
     */
    public void reportWaitWifiTimes(int waitWifiTimes, boolean isColdStart, boolean hasValidWifi) {
        LogUtils.log("LogGearsPoint reportWaitWifiTimes waitWifiTimes:" + waitWifiTimes + " isColdStart:" + isColdStart + " hasValidWifi:" + hasValidWifi);
        if (!ReportSwitchHelper.getInstance(ContextHolder.getContext()).isReportEnabled()) {
            return;
        }
        if (null == ContextHolder.getContext()) {
            DebugLog.log(" LogDataWrapper::ContextProvider::context is null", 3);
            return;
        }

        if (!ReportSwitchHelper.getInstance(ContextHolder.getContext()).isWaitWifiReportEnabled()) {
            return;
        }
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        // Common parameters go in first, so the specific keys put afterwards replace any common
        // key with the same name.
        super.addCommonParams(params);
        params.put("waitWifiTimes", String.valueOf(waitWifiTimes));
        params.put("isColdStart", String.valueOf(isColdStart));
        params.put("hasValidWifi", String.valueOf(hasValidWifi));
        // 设置固定的logtype
        params.put("logType", "5");

        SnapshotUploader.upload("maplocatesdksnapshot", params);
    }


    /**
     * A null or empty map returns before any switch or context check. This method gates on
     * ReportSwitch rather than ReportSwitchHelper.
     */
    public void reportMap(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        if (!ReportSwitch.getInstance().isReportEnabled()) {
            return;
        }
        if (null == ContextHolder.getContext()) {
            DebugLog.log(" LogDataWrapper::ContextProvider::context is null", 3);
            return;
        }

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        super.addCommonParams(params);
        // Caller entries override same-named common keys, and logType is put afterwards, so a
        // caller's logType becomes 6. ConcurrentHashMap rejects null keys and values, so such an
        // entry throws NullPointerException.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        // 设置固定的logtype
        params.put("logType", "6");

        LogUtils.log("LogGearsPoint new:" + GsonProvider.getGson().toJson(params));
        SnapshotUploader.upload("maplocatesdksnapshot", params);
    }

    public void reportWifiScan(boolean isFirst, boolean isSuccess, long timeCost, boolean
            enableWifiScanRetry , int wifiScanRetryIntervalSecond, long startScanTime ) {
        if (!ReportSwitch.getInstance().isReportEnabled()) {
            return;
        }
        if (null == ContextHolder.getContext()) {
            DebugLog.log(" LogDataWrapper::ContextProvider::context is null", 3);
            return;
        }

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        super.addCommonParams(params);
        // 设置固定的logtype
        params.put("logType", "7");
        params.put("isFirst", String.valueOf(isFirst));
        params.put("isSuccess", String.valueOf(isSuccess));
        // String.valueOf stringifies every field, so a timeCost of 350 is sent as "350".
        params.put("timeCost", String.valueOf(timeCost));
        params.put("mEnableWifiScanRetry", String.valueOf(enableWifiScanRetry));
        params.put("startScanTime", String.valueOf(startScanTime));
        params.put("mWifiScanRetryIntervalSecond", String.valueOf(wifiScanRetryIntervalSecond));

        LogUtils.log("LogGearsPoint isFirst:" + GsonProvider.getGson().toJson(params));
        SnapshotUploader.upload("maplocatesdksnapshot", params);
    }
}
