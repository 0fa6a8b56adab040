// Stand-in for the push SDK's app configuration (outside code, not served by any registry).
package com.dianping.base.push.pushservice;

import android.content.Context;

public abstract class i {
    /** Debug build. */
    public abstract boolean a();

    /** Device session id. */
    public abstract String b();

    /** Device maker. */
    public abstract String c();

    /** Title used when a notification has none. */
    public abstract String d();

    public abstract b_2 b(Context context);

    /** Url opened by a notification that has none. */
    public abstract String e();

    /** Large icon. */
    public abstract int f();

    /** App icon. */
    public abstract int g();

    /** Small notification icon. */
    public abstract int h();

    /** Notification accent colour resource. */
    public abstract int i();

    public abstract boolean j();

    public abstract com.dianping.base.push.pushservice.b.a_2 k();
}
