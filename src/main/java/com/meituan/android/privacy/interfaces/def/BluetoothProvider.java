/*
 * Looks up the system BluetoothManager through the context inherited from BaseProvider and keeps
 * it in a private field. A null context or an exception during the lookup leaves the field null.
 */
package com.meituan.android.privacy.interfaces.def;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.meituan.android.privacy.interfaces.BluetoothApi;

public class BluetoothProvider extends BaseProvider implements BluetoothApi {
    private BluetoothManager bluetoothManager;
    public BluetoothProvider(Context context, String strategy) {
        super(context, strategy);
        if(appContext != null) {
            try {
                bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            } catch (Exception e) {
            }
        }
    }
}
