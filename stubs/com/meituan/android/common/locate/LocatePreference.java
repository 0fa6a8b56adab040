// Stand-in for the location SDK's request preferences (outside code, not served by any registry).
package com.meituan.android.common.locate;

public class LocatePreference {
    public long timeout;
    public long interval;
}
