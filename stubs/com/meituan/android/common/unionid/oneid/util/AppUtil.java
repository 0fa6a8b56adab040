// Stand-in for the device-identity SDK's device info helper (outside code, not served by any registry): reads the
// device values once and keeps them.
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class AppUtil {
    private static final Map<String, String> deviceInfo = new HashMap<>();
    private static volatile String wifiMac;

    public static synchronized void initDeviceInfo(Context context) {
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);
        deviceInfo.put("os", Build.VERSION.RELEASE);
        deviceInfo.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static synchronized Map<String, String> getDeviceInfo() {
        return new HashMap<>(deviceInfo);
    }

    /** The IMEI is not readable by apps on current Android versions; an empty id is given. */
    public static String getIMEI1(Context context) {
        return "";
    }

    public static String getWifiMac(Context context) {
        if (wifiMac == null) {
            String mac = "";
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                if (info != null && info.getMacAddress() != null) {
                    mac = info.getMacAddress();
                }
            } catch (SecurityException ignored) {
            }
            wifiMac = mac;
        }
        return wifiMac;
    }
}
