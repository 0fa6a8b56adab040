// Stand-in for the privacy SDK's app environment (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

public interface y {
    /** The app's icon, shown in the SDK's permission dialogs. */
    int a();

    /** The business name. */
    String c();

    /** The device uuid. */
    String d();
}
