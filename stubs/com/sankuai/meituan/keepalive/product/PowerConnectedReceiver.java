// Stand-in for the keep-alive SDK's charger receiver (outside code, not served by any registry): whether the device
// is plugged in, read from the last battery broadcast.
package com.sankuai.meituan.keepalive.product;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sankuai.meituan.keepalive.KeepAliveManager;

public class PowerConnectedReceiver {
    public static boolean isPowerConnected() {
        Context context = KeepAliveManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
