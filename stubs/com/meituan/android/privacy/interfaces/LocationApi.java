// Stand-in for the privacy SDK's LocationApi interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.OnNmeaMessageListener;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface LocationApi {
    Location getLastKnownLocation(String provider);

    void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance, @NonNull LocationListener listener, Looper looper);

    void removeUpdates(LocationListener listener);

    void registerGnssStatusCallback(@NonNull GnssStatus.Callback callback);

    void unregisterGnssStatusCallback(@NonNull GnssStatus.Callback callback);

    boolean addGpsStatusListener(GpsStatus.Listener listener);

    void removeGpsStatusListener(GpsStatus.Listener listener);

    void addNmeaListener(@NonNull OnNmeaMessageListener listener);

    void removeNmeaListener(@NonNull OnNmeaMessageListener listener);

    boolean isProviderEnabled(@NonNull String provider);

    GpsStatus getGpsStatus(@Nullable GpsStatus status);
}
