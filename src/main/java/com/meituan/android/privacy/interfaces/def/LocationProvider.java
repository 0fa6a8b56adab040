/*
 * Routes location requests to the system LocationManager obtained through the inherited context.
 * These cover the last known fix, update subscriptions, GNSS, legacy GPS status and NMEA
 * listeners, and provider checks. The last known location and GPS status reads go through
 * LocationHelper instead of calling the manager directly. If the manager is null, because the
 * context was null or the lookup threw, each method returns without effect: null for location and
 * status, and false for the boolean queries.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.helper.LocationHelper;
import com.meituan.android.privacy.interfaces.LocationApi;

public class LocationProvider extends BaseProvider implements LocationApi {
    private LocationManager locationManager;
    public LocationProvider(@NonNull Context context, @NonNull String strategy) {
        super(context, strategy);
        if(appContext != null) {
            try {
                locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @Nullable
    public Location getLastKnownLocation(String provider) {
        if (locationManager == null) return null;
        return LocationHelper.getLastKnownLocation(locationManager, provider);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance, @NonNull LocationListener listener, Looper looper) {
        // With a null looper the platform delivers callbacks on the calling thread, so that thread
        // must have a prepared Looper.
        if (locationManager == null) return;
        locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void removeUpdates(LocationListener listener) {
        if (locationManager == null) return;
        locationManager.removeUpdates(listener);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    @RequiresApi
    public synchronized void registerGnssStatusCallback(@NonNull GnssStatus.Callback callback) {
        if (locationManager == null) return;
        locationManager.registerGnssStatusCallback(callback);
    }

    @Override
    @RequiresApi
    public synchronized void unregisterGnssStatusCallback(@NonNull GnssStatus.Callback callback) {
        if (locationManager == null) return;
        locationManager.unregisterGnssStatusCallback(callback);
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // false can mean there is no manager or that the platform refused the listener, and the
        // caller cannot tell which.
        if (locationManager == null) return false;
        return locationManager.addGpsStatusListener(listener);
    }

    @Override
    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (locationManager == null) return;
        locationManager.removeGpsStatusListener(listener);
    };

    @Override
    @SuppressLint({"MissingPermission"})
    @RequiresApi
    public synchronized void addNmeaListener(@NonNull OnNmeaMessageListener listener) {
        if (locationManager == null) return;
        locationManager.addNmeaListener(listener);
    }

    @Override
    @RequiresApi
    public synchronized void removeNmeaListener(@NonNull OnNmeaMessageListener listener) {
        if (locationManager == null) return;
        locationManager.removeNmeaListener(listener);
    }

    @Override
    public boolean isProviderEnabled(@NonNull String provider) {
        // A missing manager is reported as a disabled provider.
        return locationManager != null ? locationManager.isProviderEnabled(provider) : false;
    }

    @Override
    @SuppressLint("MissingPermission")
    public GpsStatus getGpsStatus(@Nullable GpsStatus status) {
        if(locationManager == null) return null;
        // The status argument may be null; it is handed to LocationHelper as given.
        return LocationHelper.getGpsStatus(locationManager, status);
    }
}
