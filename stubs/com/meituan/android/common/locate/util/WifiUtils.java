// Stand-in for the location SDK's wifi helpers (outside code, not served by any registry).
package com.meituan.android.common.locate.util;

import android.net.wifi.ScanResult;

public class WifiUtils {
    /** The network name without the quotes some platforms add. */
    public static String getSsid(ScanResult result) {
        String ssid = result.SSID;
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
