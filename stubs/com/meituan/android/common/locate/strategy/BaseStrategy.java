// Stand-in for the location SDK's strategy base (outside code, not served by any registry): how long a cached point
// stays valid, and the distance under which a new point counts as the same place.
package com.meituan.android.common.locate.strategy;

import com.meituan.android.common.locate.LocationLoader;
import com.meituan.android.common.locate.MtLocationInfo;

public abstract class BaseStrategy {
    protected long cacheValidTime = 60_000;
    protected long markCacheValidTime = 60_000;
    protected float rangeThreshold = 10f;

    protected BaseStrategy(LocationLoader.LocateMode locateMode) {
    }

    public abstract boolean isValid(MtLocationInfo info);

    public abstract String getName();
}
