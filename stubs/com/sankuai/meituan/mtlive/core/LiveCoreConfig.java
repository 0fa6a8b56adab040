// Stand-in for the live/player SDK's config (outside code, not served by any registry): the config comes from the
// remote-config SDK under "mtlive_core_config" and changes when a new one is published.
package com.sankuai.meituan.mtlive.core;

import android.content.Context;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCoreConfig {
    public static final String CONFIG_TYPE = "mtlive_core_config";
    private static final LiveCoreConfig instance = new LiveCoreConfig();
    private volatile int maxBufferSizeKb = 1024;
    private volatile boolean initialized;

    public static LiveCoreConfig getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Horn.register(CONFIG_TYPE, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (!enable || result == null) {
                    return;
                }
                try {
                    maxBufferSizeKb = new JSONObject(result).optInt("maxBufferSizeKb", maxBufferSizeKb);
                } catch (JSONException ignored) {
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getMaxBufferSizeKb() {
        return maxBufferSizeKb;
    }
}
