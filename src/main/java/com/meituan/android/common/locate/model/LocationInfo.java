/*
 * Describes one location fix, decides whether it is usable as a candidate, and lets each provider
 * subtype judge whether it beats another fix. The constructor rounds the coordinates and sets
 * usable. isBetterThan is where subclasses differ, and the base class always answers false.
 */
package com.meituan.android.common.locate.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.meituan.android.common.locate.strategy.LocationStore;
import com.meituan.android.common.locate.util.LocationInfoUtils;
import com.meituan.android.common.locate.util.LocationUtils;

public class LocationInfo {
    public   double lat;
    public   double lng;
    public  double speed;
    public  float bearing;//方向角
    public  int accuracy;
    public  String  coordSystem;
    public  String provider;
    /**
     * Starts true and is cleared by the constructor for any of its rejection cases.
     */
    public  boolean usable=true;
    public long time;
    public  String source;


    @SuppressLint("DefaultLocale")
    public LocationInfo(long time, double lat, double lng, int accuracy, String coordSystem, String provider) {

        // String.format uses the default locale, so where the decimal separator is a comma,
        // parseDouble fails and the raw value is kept. Example: 31.2304167 becomes 31.230417.
        this.time = time;
        try {
            this.lat = Double.parseDouble(String.format("%.6f", lat));
        } catch (Exception e) {
            this.lat = lat;
        }
        try {
            this.lng = Double.parseDouble(String.format("%.6f", lng));
        } catch (Exception e) {
            this.lng = lng;
        }
        this.accuracy = accuracy;
        this.coordSystem = coordSystem;
        this.provider=provider;
        // A fix is unusable when it has no provider, a "rough" provider, or a provider name
        // containing "last". It is also unusable when it is a gps fix at least GPS_VALID_MS old by
        // the wall clock, or when its coordinates are exactly (0, 0).
        if (TextUtils.isEmpty(provider)) {
            usable = false;
        } else {
            if (provider.equals("rough") || provider.contains("last")) {
                //如果是粗位置，或者最后一次缓存的位置
                usable = false;
            }
            if (provider.equals("gps")) {
                long gpsInterval = System.currentTimeMillis() - time;
                if (gpsInterval >= LocationStore.GPS_VALID_MS) {
                    usable = false;
                }
            }
        }
        // Checks the unrounded arguments, not the rounded fields.
        if (lat == 0 && lng == 0) {
            usable = false;
        }
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public boolean isBetterThan(LocationInfo lastLocation) {
        return false;
    }


    public static class NlpLocation extends LocationInfo {

        public NlpLocation(long time, double lat, double lng, float accuracy) {
            super(time, lat, lng, (int) accuracy, "WGS84", "nlp");
        }

        @Override
        public boolean isBetterThan(LocationInfo other) {
            // Better only when this fix is usable and more than MAX_AGE_SECONDS newer than the
            // other; times are compared in milliseconds.
            return usable&& time - other.time > LocationStore.MAX_AGE_SECONDS * 1000L;
        }
    }

    public static class GpsLocation extends LocationInfo {
        public GpsLocation(long time, double lat, double lng, float accuracy) {
            super(time, lat, lng, (int) accuracy, "WGS84", "gps");
        }

        @Override
        public boolean isBetterThan(LocationInfo other) {
            return usable && time - other.time > LocationStore.MAX_AGE_SECONDS * 1000L;
        }
    }
    public static class ProviderLocation extends LocationInfo {
        public String label;
        /**
         * The label becomes the provider, so a label of "rough" or one containing "last" makes the
         * fix unusable.
         */
        public ProviderLocation(long time, double lat, double lng, float accuracy, String label) {
            super(time, lat, lng, (int) accuracy, "WGS84", label);
            this.label = label;
        }

        @Override
        public boolean isBetterThan(LocationInfo other) {
            return usable && time - other.time > LocationStore.MAX_AGE_SECONDS * 1000L;
        }
    }

    /**
     * Built at (0, 0) with time 0, so usable is false, but isBetterThan here ignores both usable
     * and time.
     */
    public static class DistanceGpsLocation extends GpsLocation {
        protected DistanceGpsLocation() {
            super(0, 0, 0, 0);
        }

        /**
         * Both fixes must be comparable per LocationInfoUtils; this one then wins when they are at
         * least DISTANCE_THRESHOLD_M metres apart.
         */
        @Override
        public boolean isBetterThan(LocationInfo other) {
            if (!LocationInfoUtils.isComparable(this, other)) {
                return false;
            }
            double distance = LocationUtils.meterDistanceBetweenPoints(lat, lng, other.lat, other.lng);
            if (distance >= LocationStore.DISTANCE_THRESHOLD_M) {
                return true;
            }
            return false;
        }
    }
}
