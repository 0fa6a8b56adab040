/*
 * Contract for a location service that can be started, stopped and destroyed, with a tunable
 * interval and minimum distance, reporting results to a LocationCallback.
 */
package com.meituan.android.common.locate;

public interface LocationService {

    void start();

    void stop();

    void destroy();

    void setCallback(LocationCallback callback);

    void setInterval(long interval);

    void setMinDistance(float minDistanceInMeter);

    public interface LocationCallback {
        void onLocationGot(MtLocation location);
    }
}
