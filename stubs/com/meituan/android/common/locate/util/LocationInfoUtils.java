// Stand-in for the location SDK's location record helpers (outside code, not served by any registry).
package com.meituan.android.common.locate.util;

import android.text.TextUtils;

import com.meituan.android.common.locate.model.LocationInfo;

public class LocationInfoUtils {
    /** Both fixes exist, are usable and are given in the same coordinate system. */
    public static boolean isComparable(LocationInfo a, LocationInfo b) {
        return a != null && b != null && a.usable && b.usable && TextUtils.equals(a.coordSystem, b.coordSystem);
    }
}
