// Stand-in for the location SDK's math helpers (outside code, not served by any registry).
package com.meituan.android.common.locate.fusion.util;

import android.location.Location;

import java.util.List;

public class MathUtils {
    /** Distance in meters between two points given as longitude, latitude. */
    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    public static double mean(List<Double> values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return values.isEmpty() ? 0 : sum / values.size();
    }

    public static double variance(List<Double> values, double mean) {
        double sum = 0;
        for (double v : values) {
            sum += (v - mean) * (v - mean);
        }
        return values.isEmpty() ? 0 : sum / values.size();
    }
}
