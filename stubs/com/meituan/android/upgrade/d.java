// Stand-in for the upgrade SDK's check failure (outside code, not served by any registry).
package com.meituan.android.upgrade;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
