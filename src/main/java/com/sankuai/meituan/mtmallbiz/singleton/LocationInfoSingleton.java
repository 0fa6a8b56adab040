/*
 * Keeps the latest location, city id and city name in one shared instance, and supplies a loader
 * listener that fills it. When a location load completes, OnLoadCompleteListenerCacheWrapper
 * copies the location, and the city fields from the result's extras, into that instance. It logs
 * each value while the debug switch is on, then passes the result to its delegate if one is set.
 * Readers go through getInstance and the getters, which yield -1, 0 or null until a non-null
 * result has been stored.
 */
package com.sankuai.meituan.mtmallbiz.singleton;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.util.Log;

import com.meituan.android.common.locate.MtLocation;
import com.sankuai.meituan.mtmallbiz.AppConfig;

public class LocationInfoSingleton {
    private Location location;
    private long cityId;
    private String cityName;
    private LocationInfoSingleton() {}

    /**
     * getInstance returns whatever this holder hands back, and newInstance is the only caller of
     * the private constructor.
     */
    private static final LazyHolder<LocationInfoSingleton> instanceHolder = new LazyHolder<LocationInfoSingleton>() {
        @Override
        protected LocationInfoSingleton newInstance() {
            return new LocationInfoSingleton();
        }
    };

    /**
     * Both coordinates read -1 while no location has been stored.
     */
    public double getLatitude() {
        return location == null ? -1 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? -1 : location.getLongitude();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public static LocationInfoSingleton getInstance() {
        return instanceHolder.get();
    }

    public static class OnLoadCompleteListenerCacheWrapper implements Loader.OnLoadCompleteListener {
        private Loader.OnLoadCompleteListener<MtLocation> delegate;

        @Override
        public void onLoadComplete(@NonNull Loader loader, @Nullable Object data) {
            // The raw listener interface hands over an Object, so it is cast to MtLocation here;
            // null passes the cast and is forwarded unchanged.
            dispatchLocation(loader, (MtLocation) data);
        }

        public void dispatchLocation(@NonNull final Loader<MtLocation> loader,
                                     @Nullable final MtLocation data) {
            // Storing first means the delegate already sees the new values through getInstance
            // when it is called.
            storeLocation(data);
            if (delegate != null) {
                delegate.onLoadComplete(loader, data);
            }
        }

        private void storeLocation(MtLocation data) {
            if (data != null) {
                saveLocation(data);
                saveCity(data);
            }
        }

        private void saveLocation(MtLocation data) {
            if (data != null) {
                LocationInfoSingleton.getInstance().setLocation(data);
            }
            logValue("location: ", data);
        }

        private void saveCity(MtLocation data) {
            if (data == null || data.getExtras() == null) {
                return;
            }
            // Bundle.getLong yields 0 when cityid_mt is absent, and getString below yields null
            // for a missing city, so old values are overwritten rather than kept.
            long cityId = data.getExtras().getLong("cityid_mt");
            LocationInfoSingleton.getInstance().setCityId(cityId);
            logValue("cityId: ", cityId);

            String cityName = data.getExtras().getString("city");
            LocationInfoSingleton.getInstance().setCityName(cityName);
            logValue("cityName: ", cityName);
        }

        private void logValue(String prefix, Object value) {
            if (AppConfig.DebugSwitch.isEnabled()) {
                Log.d("OnLoadCompleteListener",
                        prefix + value);
            }
        }
    }
}
