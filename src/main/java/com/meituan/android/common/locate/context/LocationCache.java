/*
 * Holds the most recent location and the time it was cached in static fields shared by the whole
 * process. Every access is synchronized on the class.
 */
package com.meituan.android.common.locate.context;

import android.os.Bundle;
import android.util.Log;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.gears.DebugLog;

public class LocationCache {
    private static MtLocation lastLocation;
    /**
     * Stays -1 until cacheLocation is first called.
     */
    private static long lastLocationTime = -1;

    public static class CachedLocation {
        public MtLocation location;
        public long time;

        public CachedLocation(final MtLocation location, final long time) {
            this.location = location;
            this.time = time;
        }
    }
    /**
     * Reads both fields under one lock, so the location and its time belong together; location is
     * null before the first cacheLocation.
     */
    public static synchronized CachedLocation getCachedLocation() {
        return new CachedLocation(lastLocation, lastLocationTime);
    }
    /**
     * Writes into the cached location's own extras bundle, so every holder of that MtLocation sees
     * the new gpsQuality. Does nothing when no location is cached or it has no extras.
     */
    public static synchronized void setGpsQuality(int gpsQuality) {
        try {
            if (lastLocation != null) {
                Bundle bundle = lastLocation.getExtras();
                if (bundle != null) {
                    bundle.putInt("gpsQuality", gpsQuality);
                }
            }
        } catch (Exception e) {
            DebugLog.log("CacheLocationInfoProvider exception::" + Log.getStackTraceString(e));
        }
    }

    public static synchronized void cacheLocation(MtLocation mtloc, long currentTimeMillis) {
        lastLocation = mtloc;
        lastLocationTime = currentTimeMillis;
    }
}
