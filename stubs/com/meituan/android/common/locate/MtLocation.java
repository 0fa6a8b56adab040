// Stand-in for the location SDK's location (outside code, not served by any registry).
package com.meituan.android.common.locate;

import android.location.Location;

public class MtLocation extends Location {
    public MtLocation(String provider) {
        super(provider);
    }

    public MtLocation(Location location) {
        super(location);
    }
}
