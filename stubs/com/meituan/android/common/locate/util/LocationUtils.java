// Stand-in for the location SDK's location helpers (outside code, not served by any registry).
package com.meituan.android.common.locate.util;

import android.app.Application;
import android.location.Location;

public class LocationUtils {
    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }

    public static double meterDistanceBetweenPoints(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }
}
