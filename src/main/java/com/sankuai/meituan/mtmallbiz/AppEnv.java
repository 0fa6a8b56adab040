/*
 * Holds process-wide build, channel, device and network settings as static fields in nested
 * classes, which the rest of the app reads through static getters. The build flags and version
 * values are constants returned by methods. Identifier setters in AppVersion and DeviceInfo keep
 * the first non-empty value they get. NetworkConfig setters overwrite freely, and the two mock
 * setters also pass the new value to f_2.a(). The session token is not stored here but fetched
 * from DeviceFingerprint on each call, and the UUID is filled lazily on its first request.
 */
package com.sankuai.meituan.mtmallbiz;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.f_2;
import com.meituan.android.d.g;
import com.sankuai.meituan.mtmallbiz.account2.DeviceFingerprint;

public class AppEnv {
    // Instance handles for the dev screens, which reach the static members through them.
    public static final AppVersion appVersion = new AppVersion();
    public static final NetworkConfig networkConfig = new NetworkConfig();


    /**
     * Every method here returns a constant, so isDebug and isStaging are always false and
     * isRelease is always true; DeviceInfo.buildTag depends on that last result.
     */
    public static class AppVersion {
        public static boolean isDebug() {
            return false;
        }

        public static boolean isStaging() {
            return false;
        }

        public static boolean isRelease() {
            return true;
        }

        public static int getVersionCode() {
            return 13002;
        }

        public static String getVersionName() {
            return "1.30.2";
        }

        public static int getBuildNumber() {
            return 0;
        }

        private static String channelCode = "8";

        private static String channelName = "";

        /**
         * Accepts only a non-null, non-empty value, and only while the current code is null or
         * empty; see setDeviceId for a traced example of the same rule.
         */
        public static void setChannelCode(String channelCode) {
            if (channelCode != null && !TextUtils.isEmpty(channelCode)) {
                String oldChannelCode = AppVersion.channelCode;
                if (oldChannelCode == null || TextUtils.isEmpty(oldChannelCode)) {
                    AppVersion.channelCode = channelCode;
                }
            }
        }

        public static String getChannelCode() {
            return AppVersion.channelCode;
        }

        public static void setChannelName(String channelName) {
            if (channelName != null && !TextUtils.isEmpty(channelName)) {
                String oldChannelName = AppVersion.channelName;
                if (oldChannelName == null || TextUtils.isEmpty(oldChannelName)) {
                    AppVersion.channelName = channelName;
                }
            }
        }

        public static String getChannelName() {
            return AppVersion.channelName;
        }
    }

    public static class DeviceInfo {
        /**
         * Computed once, when DeviceInfo is initialized; because isRelease() returns true, the tag
         * is always "15i20".
         */
        public static final String buildTag = AppVersion.isRelease() ? "15i20" : "15i21";

        private static String deviceId = "";

        /**
         * The first non-empty value wins. Starting from "", setDeviceId("abc") stores it, a later
         * setDeviceId("xyz") is ignored, and null or "" is always ignored. Every setter in
         * AppVersion and DeviceInfo follows this rule, so once a value is set it can't be cleared
         * or replaced.
         */
        public static void setDeviceId(String deviceId) {
            if (deviceId != null && !TextUtils.isEmpty(deviceId)) {
                String oldDeviceId = DeviceInfo.deviceId;
                if (oldDeviceId == null || TextUtils.isEmpty(oldDeviceId)) {
                    DeviceInfo.deviceId = deviceId;
                }
            }
        }

        public static String getDeviceId() {
            return DeviceInfo.deviceId;
        }

        private static String uuid = "";

        private static String sessionId = "";

        public static void setSessionId(String sessionId) {
            if (sessionId != null && !TextUtils.isEmpty(sessionId)) {
                String oldSessionId = DeviceInfo.sessionId;
                if (oldSessionId == null || TextUtils.isEmpty(oldSessionId)) {
                    DeviceInfo.sessionId = sessionId;
                }
            }
        }

        public static String getSessionId() {
            return DeviceInfo.sessionId;
        }

        private static String openId = "";

        public static void setOpenId(String openId) {
            if (openId != null && !TextUtils.isEmpty(openId)) {
                String oldOpenId = DeviceInfo.openId;
                if (oldOpenId == null || TextUtils.isEmpty(oldOpenId)) {
                    DeviceInfo.openId = openId;
                }
            }
        }

        public static String getOpenId() {
            return DeviceInfo.openId;
        }

        private static String osVersion = "unknown";

        public static void setOsVersion(String osVersion) {
            if (osVersion != null && !TextUtils.isEmpty(osVersion)) {
                String oldOsVersion = DeviceInfo.osVersion;
                if (oldOsVersion == null || TextUtils.isEmpty(oldOsVersion)) {
                    DeviceInfo.osVersion = osVersion;
                }
            }
        }

        private static String deviceModel = "unknown";

        private static String deviceBrand = "unknown";

        private static String deviceManufacturer = "unknown";

        public static void setDeviceModel(String deviceModel) {
            if (deviceModel != null && !TextUtils.isEmpty(deviceModel)) {
                String oldDeviceModel = DeviceInfo.deviceModel;
                if (oldDeviceModel == null || TextUtils.isEmpty(oldDeviceModel)) {
                    DeviceInfo.deviceModel = deviceModel;
                }
            }
        }

        public static void setDeviceBrand(String deviceBrand) {
            if (deviceBrand != null && !TextUtils.isEmpty(deviceBrand)) {
                String oldDeviceBrand = DeviceInfo.deviceBrand;
                if (oldDeviceBrand == null || TextUtils.isEmpty(oldDeviceBrand)) {
                    DeviceInfo.deviceBrand = deviceBrand;
                }
            }
        }

        public static void setDeviceManufacturer(String deviceManufacturer) {
            if (deviceManufacturer != null && !TextUtils.isEmpty(deviceManufacturer)) {
                String oldDeviceManufacturer = DeviceInfo.deviceManufacturer;
                if (oldDeviceManufacturer == null || TextUtils.isEmpty(oldDeviceManufacturer)) {
                    DeviceInfo.deviceManufacturer = deviceManufacturer;
                }
            }
        }

        public static String getDeviceManufacturer() {
            return DeviceInfo.deviceManufacturer;
        }

        /**
         * Calls g.a(context) only while uuid is empty, so after a non-empty result later calls
         * return the cached value and ignore their context. If g.a returns null or "", the next
         * call tries again.
         */
        public static String getUuid(Context context) {
            if (TextUtils.isEmpty(uuid)) {
                uuid = g.a(context);
            }
            return uuid;
        }
    }

    public static class SessionToken {
        /**
         * 获取会话令牌
         */
        public static String getToken() {
            // Asks the DeviceFingerprint singleton on every call and caches nothing here, so the
            // token follows whatever that singleton currently returns.
            return DeviceFingerprint.getInstance().getFingerprint();
        }
    }

    /**
     * Plain static settings: each setter stores its argument as given, with no range or null
     * check, so zero, negative or null values are kept.
     */
    public static class NetworkConfig {
        /**
         * Starts as false. Nothing here passes the initial flag or the initial mockBaseUrl to
         * f_2.a(); only the setters do.
         */
        private static boolean mockEnabled;
        private static String mockBaseUrl = "https://appmock.example/";
        
        private static int retryCount = 4;
        private static int sampleRate = 1;
        private static int threadCount = 4;
        private static String extraInfo = "";
        
        public static boolean isMockEnabled() {
            return mockEnabled;
        }
        
        public static void setMockEnabled(boolean enabled) {
            mockEnabled = enabled;
            // The field and the f_2.a() call are updated together only in this setter, so both
            // stay in step as long as changes go through here. setMockBaseUrl keeps the same
            // pairing.
            f_2.a().a(enabled);
        }
        
        public static String getMockBaseUrl() {
            return mockBaseUrl;
        }
        
        public static void setMockBaseUrl(String baseUrl) {
            mockBaseUrl = baseUrl;
            f_2.a().a(baseUrl);
        }
        
        public static void setRetryCount(int count) {
            retryCount = count;
        }
        
        public static int getRetryCount() {
            return retryCount;
        }
        
        public static void setSampleRate(int rate) {
            sampleRate = rate;
        }
        
        public static int getSampleRate() {
            return sampleRate;
        }
        
        public static void setThreadCount(int count) {
            threadCount = count;
        }
        
        public static int getThreadCount() {
            return threadCount;
        }
        
        public static void setExtraInfo(String info) {
            extraInfo = info;
        }
        
        public static String getExtraInfo() {
            return extraInfo;
        }
    }
}
