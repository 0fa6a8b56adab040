/*
 * Exposes the held location's latitude and longitude, plus a timestamp and provider, through a
 * singleton. With no location held, both coordinates read -1, the timestamp 0 and the provider
 * null.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import com.meituan.android.common.locate.MtLocation;

public class LocationHolder {

    private static final LazySingleton<LocationHolder> instanceHolder =
            new LazySingleton<LocationHolder>() {
                @Override
                protected LocationHolder newInstance() {
                    return new LocationHolder();
                }
            };

    private MtLocation location;
    private long timestamp;
    private String locationProvider;

    private LocationHolder() {
    }

    public double getLatitude() {
        // Copied to a local so the null check and the read use the same object even if the field
        // changes in between.
        MtLocation location = this.location;
        if (location == null) {
            return -1d;
        }
        return location.getLatitude();
    }

    public double getLongitude() {
        MtLocation location = this.location;
        if (location == null) {
            return -1d;
        }
        return location.getLongitude();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getProvider() {
        return locationProvider;
    }

    public static LocationHolder getInstance() {
        return instanceHolder.get();
    }
}
