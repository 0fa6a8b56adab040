/*
 * Base preset whose isValid rejects locations whose extras mark them as from offline and always
 * accepts non-cached results. It accepts cached ones only while they are younger than
 * cacheValidTime, or markCacheValidTime for mark-provider points. The constructor taking a mode
 * lets subclasses choose their own.
 */
package com.meituan.android.common.locate.strategy.preset;

import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocationLoader;
import com.meituan.android.common.locate.MtLocationInfo;
import com.meituan.android.common.locate.strategy.BaseStrategy;

public class NormalStrategy extends BaseStrategy{

    public NormalStrategy() {
        super(LocationLoader.LocateMode.normal);
    }

    public NormalStrategy(LocationLoader.LocateMode locateMode) {
        super(locateMode);
    }

    @Override
    public boolean isValid(MtLocationInfo info) {
        if (info.location != null) {
            Bundle extras = info.location.getExtras();
            if (extras != null && "offline".equals(extras.getString("from"))) {
                return false;
            }
        }

        boolean isValidInTime;
        // Age uses elapsedRealtime, so wall-clock changes don't affect it: a point got at 50000
        // and checked at 58000 is 8000 ms old. A cached info with a null location is checked
        // against cacheValidTime.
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
        return "normal";
    }
}
