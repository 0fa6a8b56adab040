/*
 * Collects a device snapshot at most once per 24 hours and posts it. initDPFV3 stores the cypher,
 * manager, extra info and env-check string in static fields, then calls collectData. collectData
 * checks the throttle, starts the sensor listeners, reads battery state, and refreshes the local
 * DFP id if needed. It then adds the uuid and local id to the manager's JSON, passes everything to
 * a native routine, and compresses, encrypts, Base64-encodes and posts the result. The static
 * fields hold state for one run only: resetGS nulls them on every exit, so each run relies on
 * initDPFV3 (and initEGL, for sEglData) setting them first. Sensor listeners are unregistered in
 * the finally block; the battery receiver is left registered.
 */
package com.meituan.android.common.dfingerprint.v3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.Base64;

import com.meituan.android.common.dfingerprint.DFPManager;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.interfaces.ICypher;
import com.meituan.android.common.dfingerprint.store.DfpSharedPref;
import com.meituan.android.common.dfingerprint.store.SyncStoreManager;
import com.meituan.android.common.dfingerprint.utils.CommonUtils;
import com.meituan.android.common.dfingerprint.utils.Logger;
import com.meituan.android.common.dfingerprint.utils.ZipUtil;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.common.mtguard.BuildConfig;
import com.meituan.uuid.GetUUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DFPCollector {
    /**
     * Preference key holding the millisecond time of the last run that passed the throttle. The
     * check treats -1 as no earlier run.
     */
    private static final String KEY_LAST_REPORT_V2 = "dfp_last_report_v2";

    /**
     * Set by initDPFV3 and cleared by resetGS, so these are meaningful only during one collectData
     * call.
     */
    private static ICypher sCypher;
    private static DFPManager sDFPManager;
    private static byte[] sAdditionalDeviceInfo;

    /**
     * Filled by initEGL and cleared after every run, so initEGL must be called again before each
     * run for the native call to receive a non-null value.
     */
    private static String sEglData = null;
    private static String sEnvCheckData = null;

    /**
     * Keeps the latest battery extras in one static BatteryStatus. It is seeded from the sticky
     * battery intent and then updated by a receiver.
     */
    private static class BatteryListener {
        private static BatteryStatus batteryStatus = new BatteryStatus();

        public static String getBatteryStatus() {
            return batteryStatus.toString();
        }

        public static void initBattery(Context context) {
            try {
                // Registering a null receiver returns the current sticky ACTION_BATTERY_CHANGED
                // intent without subscribing, which gives an immediate reading.
                Intent intent =
                        context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                recordStatus(intent);
            } catch (Exception e) {
                // nothing
            }

            // register receiver that handles battery changes
            try {
                BatteryBroadcastReceiver receiver = new BatteryBroadcastReceiver();

                if (receiver != null) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                    intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

                    // Each initBattery call creates a new receiver and passes it on. Nothing in
                    // this class unregisters it, and every instance writes the same static status.
                    CommonUtils.registerBroadCast(context, receiver, intentFilter);
                }
            } catch (Exception e) {
            }
        }

        /**
         * The defaults (scale 100, most others 0) stay until the first intent is recorded.
         * toString writes the technology string under the key "telephony".
         */
        private static class BatteryStatus {
            public int health;
            public int level = 0;
            public int plugged = 0;
            public boolean present;
            public int scale = 100;
            public int status = 0;
            public String technology = "";
            public float temperature = 0f;
            public int voltage = 0;

            @Override
            public String toString() {
                JSONObject info = new JSONObject();
                try {
                    info.put("health", health);
                    info.put("level", level);
                    info.put("plugged", plugged);
                    info.put("present", present);
                    info.put("scale", scale);
                    info.put("status", status);
                    info.put("telephony", technology);
                    info.put("temperature", temperature);
                    info.put("voltage", voltage);
                } catch (Exception e) {
                    // nothing
                }
                return info.toString();
            }
        }

        private static class BatteryBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent != null) {
                        String action = intent.getAction();
                        // String.valueOf turns a null action into "null", so the switch cannot
                        // throw on it and falls through to default. Only ACTION_BATTERY_CHANGED
                        // updates the status.
                        switch (String.valueOf(action)) {
                            case Intent.ACTION_BATTERY_CHANGED:
                                recordStatus(intent);
                                break;
                            case Intent.ACTION_POWER_CONNECTED:
                            case Intent.ACTION_POWER_DISCONNECTED:
                            default:
                                // Extra event
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        private static void recordStatus(Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                batteryStatus.health =
                        intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                batteryStatus.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                batteryStatus.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                batteryStatus.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                batteryStatus.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // A missing status extra records -1, unlike the 0 the field starts with.
                batteryStatus.status =
                        intent.getIntExtra(
                                BatteryManager.EXTRA_STATUS, -1);
                // getStringExtra may return null. JSONObject.put with a null value removes the
                // key, so "telephony" is then absent from the JSON.
                batteryStatus.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                // The extra is in tenths of a degree Celsius, so 287 becomes 28.7f.
                batteryStatus.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
                batteryStatus.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            } catch (Exception e) {
                // nothing
            }
        }
    }

    /**
     * Registers light, orientation and gyroscope listeners at the fastest rate. Each listener
     * overwrites its own array in the shared SensorInfo with the latest event's values. stopSensor
     * unregisters every listener recorded in sRegistered.
     */
    private static class SensorListener {
        private static SensorInfo sensorInfo = new SensorInfo();
        private static final List<SensorEventListener> sRegistered = new ArrayList<>();

        public static void stopSensor(Context context) {
            try {
                SensorManager sensorManager =
                        (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager != null) {
                    for (SensorEventListener listener : sRegistered) {
                        sensorManager.unregisterListener(listener);
                    }
                }
                // Clearing the list lets the next initSensor start empty, so stopSensor never
                // unregisters listeners left over from an earlier run.
                sRegistered.clear();
            } catch (Exception e) {
                // nothing
            }
        }

        public static String getSensorInfo() {
            return sensorInfo.toString();
        }

        public static void initSensor(Context context) {
            try {
                SensorManager sensorManager =
                        (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    return;
                }

                // Light
                Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                LightSensorListener lightListener = new LightSensorListener();
                // Only listeners that are actually registered are recorded. A missing sensor
                // leaves its array null, and its key is then left out of the JSON.
                if (lightSensor != null && lightListener != null) {
                    sensorManager.registerListener(
                            lightListener, lightSensor, SensorManager.SENSOR_DELAY_FASTEST);
                    sRegistered.add(lightListener);
                }

                // Orientation
                Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
                OrientationSensorListener orientationListener = new OrientationSensorListener();
                if (orientationSensor != null && orientationListener != null) {
                    sensorManager.registerListener(
                            orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
                    sRegistered.add(orientationListener);
                }

                // Gyroscope
                Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                GyroscopeSensorListener gyroscopeListener = new GyroscopeSensorListener();
                if (gyroscopeSensor != null && gyroscopeListener != null) {
                    sensorManager.registerListener(
                            gyroscopeListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST);
                    sRegistered.add(gyroscopeListener);
                }

            } catch (Exception e) {
                // nothing
            }
        }

        /**
         * Each array stays null until its listener receives an event, so toString emits only the
         * sensors that have reported. Before any event it emits {}.
         */
        private static class SensorInfo {
            public float[] ligthData;
            public float[] orientationData;
            public float[] gyroscopeData;

            @Override
            public String toString() {
                JSONObject info = new JSONObject();
                JSONArray array = boxFloat(ligthData);
                if (array != null) {
                    try {
                        info.put("light", array);
                    } catch (Exception e) {
                        // nothing
                    }
                }
                array = boxFloat(orientationData);
                if (array != null) {
                    try {
                        info.put("orien", array);
                    } catch (Exception e) {
                        // nothing
                    }
                }
                array = boxFloat(gyroscopeData);
                if (array != null) {
                    try {
                        info.put("gyro", array);
                    } catch (Exception e) {
                        // nothing
                    }
                }
                return info.toString();
            }
        }

        private static class LightSensorListener implements SensorEventListener {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    sensorInfo.ligthData = event.values;
                } catch (Exception e) {
                    // nothing
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // nothing
            }
        }

        private static class OrientationSensorListener implements SensorEventListener {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    sensorInfo.orientationData = event.values;
                } catch (Exception e) {
                    // nothing
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // nothing
            }
        }

        private static class GyroscopeSensorListener implements SensorEventListener {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    sensorInfo.gyroscopeData = event.values;
                } catch (Exception e) {
                    // nothing
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // nothing
            }
        }

        /**
         * Returns null for a null or empty array, which makes toString skip that key. Each value
         * is stored as its String form, so 9.81f becomes "9.81".
         */
        private static JSONArray boxFloat(float[] floats) {
            if (floats == null || floats.length < 1) {
                return null;
            }
            JSONArray floatValue = new JSONArray();
            for (float value : floats) {
                floatValue.put(String.valueOf(value));
            }
            return floatValue;
        }
    }

    /**
     * Always returns an empty string, so initEGL sets sEglData to "".
     */
    private static String getEGLInfo() {
        return "";
    }

    // 日志只截取前一段内容，长度不足时不越界
    private static String preview(String data) {
        // A 250-character string yields characters 0 to 99, 100 in all. Shorter strings are
        // returned whole.
        return data.substring(0, Math.min(100, data.length()));
    }

    /**
     * Every path, including the throttled return and the early return on empty native data, passes
     * through the finally block. That block unregisters the sensors and clears the static state.
     */
    public static void collectData(Context context) {
        try {
            Logger.logD("DFPCollector start >>");
            DfpSharedPref dfpSp = DfpSharedPref.getInstance(sDFPManager);
            // Example: a run 10 hours after the last one gives 36,000,000 ms, which is below
            // 86,400,000 ms, so a non-debug build stops at the throttle; at 25 hours it proceeds.
            // When the build's debug flag is set, the throttle is only logged.
            long lastV2ReportTime = dfpSp.readLong(KEY_LAST_REPORT_V2);
            /*1.上次上报时间与当前时间的间隔小于24小时，不做处理
            2.上次上报时间为-1，说明是第一次上报，继续上报
            3.上次上报时间与当前时间的间隔大于24小时，继续上报*/
            if (lastV2ReportTime != -1 && System.currentTimeMillis() - lastV2ReportTime < 24 * 60 * 60
                    * 1000) {
                Logger.logD("24 hours limit，24小时才会执行一次");
                if (!BuildConfig.MTG_DFP_DEBUG) {// debug true 忽略24小时限制
                    resetGS();
                    return;
                }
            }
            // The timestamp is written before collection, so a run that fails later still blocks
            // runs for the next 24 hours.
            dfpSp.writeLong(KEY_LAST_REPORT_V2, System.currentTimeMillis());
            SensorListener.initSensor(context);
            BatteryListener.initBattery(context);
            String unionId = GetUUID.getInstance().getUUID(context);//拿到uuid
            String localDfpId = "";
            try {
                if (sAdditionalDeviceInfo != null) {
                    Logger.logD("更新 pdd");
                    String pdd_temp =
                            Base64.encodeToString(sAdditionalDeviceInfo, Base64.DEFAULT).replace("\n", "");
                    Map<String, String> dfpInfo = new HashMap<>(1);
                    Logger.logD("pddStr > " + pdd_temp);
                    dfpInfo.put("pdd", pdd_temp);
                    sDFPManager.setAdditionalDfpInfo(dfpInfo);
                    DfpSharedPref.getInstance(sDFPManager).setPDDTime(System.currentTimeMillis());
                }

                SyncStoreManager syncStoreManager = sDFPManager.getIdStore();
                localDfpId = syncStoreManager.getLocalDFPId();

                // Any failure in this block is swallowed, leaving localDfpId as "" or the stored
                // value, and the run continues.
                if (TextUtils.isEmpty(localDfpId) || sDFPManager.isOutDate()) {
                    Logger.logD("local_dfp_id 为空 或者 已过期 -> 需要更新它");
                    String tempLocalId = sDFPManager.encDfpDataForId();
                    sDFPManager.postDFPID(tempLocalId);//重新更新获取到的localDFPID
                    localDfpId = syncStoreManager.getLocalDFPId();
                    Logger.logD("拿到新的localdfpid " + localDfpId);
                }
            } catch (Exception ignored) {
            }

            // If parsing or the puts fail, the manager's string is sent unchanged, without df_uuid
            // and localdfpid.
            String oldDFPData = sDFPManager.getDfpInfoFama(true);
            try {
                JSONObject jsonObject = new JSONObject(oldDFPData);
                jsonObject.put("df_uuid", unionId);
                jsonObject.put("localdfpid", localDfpId);
                oldDFPData = jsonObject.toString();
            } catch (Exception ignored) {
                //nothing
            }
            Logger.logD("oldDFPData > " + oldDFPData);

            // The sensor JSON holds only the events delivered since initSensor ran earlier in this
            // same call, so it may be {} if no sensor has reported yet.
            String nativeData =
                    DFPTest.interface10(
                            context.getApplicationContext(),
                            sEglData,
                            SensorListener.getSensorInfo(),
                            BatteryListener.getBatteryStatus(),
                            sEnvCheckData,
                            oldDFPData);

            // A null or empty native result ends the run with nothing posted; the report timestamp
            // has already been written.
            if (nativeData == null || nativeData.length() <= 0) {
                return;
            }
            Logger.logD("nativeData > " + preview(nativeData));

            byte[] zipData = ZipUtil.compress(nativeData.getBytes());//压缩

            // Failed compression is replaced by the bytes of "ret_null", which are then encrypted,
            // so a post still happens.
            if (zipData == null || zipData.length <= 0) {
                zipData = "ret_null".getBytes();
            }
            Logger.logD("zipData > " + preview(new String(zipData)));

            byte[] encData = sCypher.encrypt(zipData);//加密

            // Likewise, an empty encryption result is replaced by "ret_null", and that marker is
            // what gets encoded and posted.
            if (encData == null || encData.length <= 0) {
                encData = "ret_null".getBytes();
            }
            Logger.logD("encData > " + preview(new String(encData)));

            // returnEmptyIfNull protects the replace call from a null encoding; line breaks are
            // removed as for pdd.
            String requestData =
                    StringUtils.returnEmptyIfNull(Base64.encodeToString(encData, Base64.DEFAULT))
                            .replace("\n", "");
            Logger.logD("requestData > " + preview(requestData));

            sDFPManager.postDeviceInfo(requestData);//上报
            Logger.logD("DFPCollector end >>");
        } catch (Throwable t) {
            DFPLog.error(t);
        } finally {
            SensorListener.stopSensor(context);
            resetGS();
        }
    }

    /**
     * Drops only the static references. The battery status and sensor readings held in the nested
     * classes persist into the next run.
     */
    private static void resetGS() {
        sCypher = null;
        sDFPManager = null;
        sAdditionalDeviceInfo = null;
        sEglData = null;
        sEnvCheckData = null;
    }

    /**
     * Fills sEglData only when it is null. Because resetGS nulls it after each run, call initEGL
     * before each initDPFV3.
     */
    public static void initEGL() {
        if (sEglData == null) {
            sEglData = getEGLInfo();
        }
    }

    /**
     * Rejects a null context, cypher or manager. addInfo and envCheckData may be null; a null
     * addInfo skips the pdd update. Collection runs synchronously on the caller's thread.
     */
    public static void initDPFV3(
            final Context context,
            final ICypher cypher,
            final DFPManager dfpManager,
            final byte[] addInfo,
            final String envCheckData) {
        // 做一些硬性的过滤
        if (context == null || cypher == null || dfpManager == null) {
            return;
        }
        try {
            sCypher = cypher;
            sDFPManager = dfpManager;
            sAdditionalDeviceInfo = addInfo;
            sEnvCheckData = envCheckData;
            collectData(context);
        } catch (Throwable t) {
            DFPLog.error(t);
        }
    }

    public static boolean needUpdatePkl(DFPManager dfpManager) {
        try {
            DfpSharedPref sp = DfpSharedPref.getInstance(dfpManager);
            long lastUpdatePddTime = sp.getLastPDDTime();
            long curTime = System.currentTimeMillis();
            // Seven days is 604,800,000 ms. Returns true at exactly seven days or more, and false
            // if reading the preference throws.
            if ((curTime - lastUpdatePddTime) >= 7 * 24 * 60 * 60 * 1000L) { //pdd 7天 过期
                Logger.logD("pdd 7 天，已过期，需要更新");
                return true;
            }
            Logger.logD("pdd 7 天，未过期");
        } catch (Throwable t) {
        }
        return false;
    }
}
