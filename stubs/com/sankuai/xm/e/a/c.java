// Stand-in for the IM SDK's authenticated connection session (outside code, not served by any registry).
package com.sankuai.xm.e.a;

public class c {
    private final long uid;

    public c(long uid) {
        this.uid = uid;
    }

    /** The signed-in uid. */
    public long a() {
        return uid;
    }
}
