// Stand-in for the location SDK's location store limits (outside code, not served by any registry).
package com.meituan.android.common.locate.strategy;

public class LocationStore {
    /** A gps fix stamped this far or more in the future is not usable. */
    public static final long GPS_VALID_MS = 30_000;
    /** A newer fix replaces an older one once it is this much newer. */
    public static final long MAX_AGE_SECONDS = 30;
    /** Two comparable fixes this far apart count as a move. */
    public static final double DISTANCE_THRESHOLD_M = 50;
}
