/*
 * Read-only accessors for a location request's settings and fix details, plus acceptLocation to
 * filter a given MtLocationInfo.
 */
package com.meituan.android.common.locate.strategy;

import com.meituan.android.common.locate.MtLocationInfo;

public interface LocationInfoSource {

    long getTimeout();

    long getFirstFixTime();

    long getMaxAge();

    long getUpdateInterval();

    String getProvider();

    float getAccuracy();

    String getAddress();

    boolean isMock();

    boolean acceptLocation(MtLocationInfo locationInfo);

    boolean isValid();
}
