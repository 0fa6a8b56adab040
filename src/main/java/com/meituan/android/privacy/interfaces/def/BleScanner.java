/*
 * Wraps the platform Bluetooth LE scanner and passes start and stop calls straight through to it.
 * The scanner is looked up once in the constructor. If that lookup fails, the field stays null and
 * both scan methods return without doing anything.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.BleScannerApi;

import java.util.List;

public class BleScanner implements BleScannerApi {
    private BluetoothLeScanner scanner;

    @RequiresApi
    public BleScanner(String strategy) {
        // Any exception here is swallowed and leaves scanner null, including the
        // NullPointerException thrown when getDefaultAdapter returns null on a device without
        // Bluetooth.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            scanner = adapter.getBluetoothLeScanner();
        } catch (Exception e) {
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi
    public void startScan(final List<ScanFilter> filters, final ScanSettings settings, final ScanCallback callback) {
        if (scanner == null) return;
        scanner.startScan(filters, settings, callback);
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi
    public void stopScan(ScanCallback callback) {
        if (scanner == null) return;
        scanner.stopScan(callback);
    }
}
