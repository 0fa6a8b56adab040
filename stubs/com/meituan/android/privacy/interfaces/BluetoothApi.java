// Stand-in for the privacy SDK's BluetoothApi interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

public interface BluetoothApi {
}
