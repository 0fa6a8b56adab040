// Stand-in for the location SDK's location result (outside code, not served by any registry): the point, whether
// it came from the cache, and when it was got (elapsedRealtime).
package com.meituan.android.common.locate;

public class MtLocationInfo {
    public MtLocation location;
    public boolean isCachedLocation;
    public long locationGotTime;

    public MtLocationInfo(MtLocation location, boolean isCachedLocation, long locationGotTime) {
        this.location = location;
        this.isCachedLocation = isCachedLocation;
        this.locationGotTime = locationGotTime;
    }

    public interface MtLocationInfoListener {
        void onLocationGot(MtLocationInfo info);
    }
}
