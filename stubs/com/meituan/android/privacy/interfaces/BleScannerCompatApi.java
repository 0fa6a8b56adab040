// Stand-in for the privacy SDK's BleScannerCompatApi interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import java.util.List;

public interface BleScannerCompatApi {
    void startScan(String strategy, List<ScanFilter> filters, ScanSettings settings, ScanCallback callback);

    void stopScan(String strategy, ScanCallback callback);
}
