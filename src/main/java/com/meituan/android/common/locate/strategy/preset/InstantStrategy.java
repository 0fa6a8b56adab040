/*
 * Deprecated preset whose isValid rejects locations sourced offline and accepts cached ones only
 * while they are younger than the cache lifetime, with a separate lifetime for mark-provider
 * points. Both constructors zero rangeThreshold after the parent sets the mode; the constructor
 * taking a mode lets the timer, accurate and navigation presets supply their own.
 */
package com.meituan.android.common.locate.strategy.preset;

import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocationLoader;
import com.meituan.android.common.locate.MtLocationInfo;

@Deprecated
public class InstantStrategy extends NormalStrategy {

    public InstantStrategy() {
        super(LocationLoader.LocateMode.instant);
        this.rangeThreshold = 0f;
    }

    public InstantStrategy(LocationLoader.LocateMode locateMode) {
        super(locateMode);
        this.rangeThreshold = 0f;
    }

    @Override
    public boolean isValid(MtLocationInfo info) {
        if (info.location != null) {
            Bundle extras = info.location.getExtras();
            if (extras != null && "offline".equals(extras.getString("from"))) {
                return false;
            }
        }

        // Non-cached results always pass. Age uses elapsedRealtime, so a point got at 50000 and
        // checked at 58000 is 8000 ms old.
        boolean isValidInTime;
        if (!info.isCachedLocation) {
            isValidInTime = true;
        } else {
            if (info.location != null && "mark".equals(info.location.getProvider())) {
                isValidInTime = SystemClock.elapsedRealtime() - info.locationGotTime < markCacheValidTime;
            } else {
                isValidInTime = SystemClock.elapsedRealtime() - info.locationGotTime < cacheValidTime;
            }

        }
        return isValidInTime;
    }

    @Override
    public String getName() {
        return "Instant";
    }
}
