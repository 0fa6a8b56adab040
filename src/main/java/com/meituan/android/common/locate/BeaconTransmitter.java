/*
 * Sets up a BLE beacon transmitter through a lazily created singleton. At construction it checks
 * once whether the transmitter class can be loaded. initialize then configures and starts it only
 * when that check passed and HornConfig is enabled, and it logs any exception instead of throwing.
 * applyConfig copies the alt_beacon_horn_config section into HornConfig and the editor. Those
 * values reach the transmitter only on a later initialize call, because configureTransmitter reads
 * HornConfig at that point.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meituan.android.common.locate.bletransmitter.BleLogCallback;
import com.meituan.android.common.locate.bletransmitter.BleTransmitterConfig;
import com.meituan.android.common.locate.bletransmitter.c;
import com.meituan.android.common.locate.context.AppInfo;
import com.meituan.android.common.locate.gears.DebugLog;
import com.meituan.android.common.locate.horn.HornConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconTransmitter {
    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile BeaconTransmitter instance;
    private boolean bleAvailable;

    /**
     * The reflection check lets the class load without the transmitter module; bleAvailable is
     * fixed for the object's lifetime.
     */
    private BeaconTransmitter() {
        try {
            Class.forName("com.meituan.android.common.locate.bletransmitter.c");
            bleAvailable = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            bleAvailable = false;
        }
    }

    public static BeaconTransmitter getInstance() {
        if (instance == null) {
            synchronized (BeaconTransmitter.class) {
                // The second check stops two threads that passed the first one from both
                // constructing.
                if (instance == null) {
                    instance = new BeaconTransmitter();
                }
            }
        }
        return instance;
    }

    /**
     * A failure is only written to DebugLog, so the caller gets no signal. Nothing prevents
     * repeated calls from re-running the setup.
     */
    public void initialize(Context context) {
        if (bleAvailable) {
            try {
                configureTransmitter(context);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("Transmitter::");
                sb.append("beacon Transmitter init fail,");
                sb.append("error msg:");
                sb.append(Log.getStackTraceString(e));
                DebugLog.log(sb.toString());
            }
        } else {
            DebugLog.log("Transmitter::beacon Transmitter not import");
        }
    }

    private void configureTransmitter(Context context) {
        // When HornConfig is disabled, this returns before any call reaches c.
        if (!HornConfig.getInstance().enabled) {
            return;
        }

        BleTransmitterConfig config = new BleTransmitterConfig();
        config.put(BleTransmitterConfig.KEY_APP_NAME, AppInfo.getAppName());
        config.put(BleTransmitterConfig.KEY_MODE, String.valueOf(HornConfig.getInstance().mode));
        config.put(BleTransmitterConfig.KEY_TOKEN, "YOUR_BEACON_TOKEN");
        config.put(BleTransmitterConfig.KEY_APP_VERSION, AppInfo.getAppVersion());
        config.put(BleTransmitterConfig.KEY_USER_ID, AppInfo.getUserId());

        // Calls run in order: init with the config, then the callback that forwards messages to
        // DebugLog, then start.
        c.init(context, config);
        c.setLogCallback(new BleLogCallback() {
            @Override
            public void onLog(String msg) {
                DebugLog.log(msg);
            }
        });
        c.start();
    }

    public void applyConfig(JSONObject allHorn, SharedPreferences.Editor configEditor, Context context) throws JSONException {
        // An absent key leaves both HornConfig and the editor unchanged. A non-object value throws
        // JSONException before the editor is written, and the caller still has to commit the
        // editor.
        if (allHorn.has("alt_beacon_horn_config")) {
            HornConfig.getInstance().update(allHorn.getJSONObject("alt_beacon_horn_config"));
            configEditor.putString("alt_beacon_horn_config", allHorn.getString("alt_beacon_horn_config"));
        }
    }
}
