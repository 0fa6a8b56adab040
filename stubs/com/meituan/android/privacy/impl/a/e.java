// Stand-in for the privacy SDK's global switches (outside code, not served by any registry).
package com.meituan.android.privacy.impl.a;

public interface e {
    /** Whether permission checks are enforced. */
    boolean a();

    /** Whether sensitive API calls are recorded. */
    boolean b();

    /** Whether sensitive API calls are allowed while the app is in the background. */
    boolean c();
}
