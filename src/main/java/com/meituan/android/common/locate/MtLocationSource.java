/*
 * Location source that also receives LocationService callbacks, exposes the last MtLocation, and
 * registers listeners, optionally fetching immediately and reporting blind spots.
 */
package com.meituan.android.common.locate;

public interface MtLocationSource extends LocationService.LocationCallback {
    public MtLocation getLastMtLocation();

    void forceRequest();

    public void addListener(MtLocationInfo.MtLocationInfoListener listener, boolean fetchLocationNow, boolean reportBlindSpot);

    public void removeListener(MtLocationInfo.MtLocationInfoListener listener);
}
