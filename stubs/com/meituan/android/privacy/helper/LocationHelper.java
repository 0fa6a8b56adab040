// Stand-in for the privacy SDK's location helper (outside code, not served by any registry).
package com.meituan.android.privacy.helper;

import android.annotation.SuppressLint;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

@SuppressLint("MissingPermission")
public class LocationHelper {
    public static Location getLastKnownLocation(LocationManager manager, String provider) {
        return manager.getLastKnownLocation(provider);
    }

    public static GpsStatus getGpsStatus(LocationManager manager, GpsStatus status) {
        return manager.getGpsStatus(status);
    }
}
