// Stand-in for the verification SDK's fingerprint plugin (outside code, not served by any registry).
package com.meituan.android.yoda.j;

public interface a_2 {
    /** The device fingerprint sent with a verification. */
    String a();
}
