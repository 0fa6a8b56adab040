/*
 * Deprecated holder of an empty, deprecated listener interface with no members.
 */
package com.meituan.android.common.locate;

@Deprecated
public class LegacyLocate {

    @Deprecated
    public static interface LegacyListener {
    }
}
