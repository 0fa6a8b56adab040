/*
 * Passes calls through to the platform LE scanner like the plain variant, but it can be
 * constructed on any API level. The scanner is fetched only on Lollipop or later. On older
 * releases the field stays null, and the start and stop calls do nothing.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.BleScannerCompatApi;

import java.util.List;

public class BleScannerCompat implements BleScannerCompatApi {
    private BluetoothLeScanner scanner;

    public BleScannerCompat() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getBluetoothLeScanner exists only from API 21, so this guard keeps older devices
            // from reaching a missing method. A null adapter still throws, and the catch below
            // absorbs it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scanner = adapter.getBluetoothLeScanner();
            }
        } catch (Exception e) {

        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi
    public void startScan(String strategy, final List<ScanFilter> filters, final ScanSettings settings, final ScanCallback callback) {
        if (scanner == null) return;
        scanner.startScan(filters, settings, callback);
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi
    public void stopScan(String strategy, ScanCallback callback) {
        if(scanner == null) return;
        scanner.stopScan(callback);
    }
}
