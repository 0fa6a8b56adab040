/*
 * Bridges Flutter method calls to Android broadcasts by sending intents and forwarding received
 * ones back over a MethodChannel. The type argument is a bit mask: bit 1 selects
 * LocalBroadcastManager, bit 2 selects the context-wide broadcast, and null means 3, which is
 * both. Receivers are kept per action in two maps, so removeListener can unregister exactly what
 * addListener registered.
 */
package com.sankuai.mtflutter.mt_flutter_route.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;

public class BroadcastChannel {

    /**
     * Maps an action string to the one receiver registered for it, and an action appears at most
     * once per map because addListener clears it first.
     */
    private final HashMap<String, BroadcastReceiver> localReceivers = new HashMap<>();
    private final HashMap<String, BroadcastReceiver> globalReceivers = new HashMap<>();

    public void send(Context context, Integer type, String action, Object data, MethodChannel.Result result) {
        type = type != null ? type : 3;
        try {
            Intent intent = new Intent(action);
            // Limits delivery of the global broadcast to this app's own package.
            intent.setPackage(context.getPackageName());
            // Data that is not Serializable is left out, so listeners get the action alone.
            if (data instanceof Serializable) {
                intent.putExtra("data", (Serializable) data);
            }
            if ((type & 1) != 0) { // 本地广播
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            if ((type & 2) != 0) { // 全局广播
                context.sendBroadcast(intent);
            }
            result.success(null);
        } catch (NullPointerException ex) {
            result.error("error", ex.getMessage(), null);
        }
    }

    public void addListener(Context context, MethodChannel events, Integer type, String action, MethodChannel.Result result) {
        type = type != null ? type : 3;
        // Drops any earlier receiver for this action so repeated calls do not stack duplicate
        // deliveries, and passing null skips the reply.
        removeListener(context, action, null);
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HashMap<String, Object> e = new HashMap<>();
                e.put("action", action);
                Serializable data = intent.getSerializableExtra("data");
                if (data != null) {
                    e.put("data", data);
                }
                // Listeners receive a map with "action" and also "data" when the intent carried
                // it.
                events.invokeMethod("onEvent", e);
            }
        };
        if ((type & 1) != 0) { // 本地广播
            LocalBroadcastManager.getInstance(context).registerReceiver(r, new IntentFilter(action));
            localReceivers.put(action, r);
        }
        if ((type & 2) != 0) { // 全局广播
            try {
                // With type 3 the same receiver object is registered in both places. If this
                // registration throws, the error is only printed, the receiver is not stored, and
                // success is still reported.
                context.registerReceiver(r, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
                globalReceivers.put(action, r);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        result.success(null);
    }

    public void removeListener(Context context, String action, MethodChannel.Result result) {
        BroadcastReceiver lr = localReceivers.remove(action);
        if (lr != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(lr);
        }

        BroadcastReceiver gr = globalReceivers.remove(action);
        if (gr != null) {
            try {
                context.unregisterReceiver(gr);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Result is null when addListener makes this call, because addListener sends its own
        // reply.
        if (result != null) {
            result.success(null);
        }
    }
}
