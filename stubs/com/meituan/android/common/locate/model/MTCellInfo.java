// Stand-in for the location SDK's cell tower record (outside code, not served by any registry).
package com.meituan.android.common.locate.model;

public class MTCellInfo {
    public int mcc;
    public int mnc;
    public int lac;
    public long cid;
    public int rssi;
}
