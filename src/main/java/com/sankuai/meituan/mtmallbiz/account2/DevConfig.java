/*
 * Persists developer settings in the CIPStorageCenter named "dev": network, swim-lane, ePassport
 * and Yoda environments plus an app-mock switch and URL. Each getter and setter looks the center
 * up again, so they work in any order. Each getter returns a fixed default while its key has never
 * been written.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import com.meituan.android.cipstorage.CIPStorageCenter;

public class DevConfig {
    private static final LazySingleton<DevConfig> instanceHolder =
            new LazySingleton<DevConfig>() {
                @Override
                protected DevConfig newInstance() {
                    return new DevConfig();
                }
            };
    // env
    private static final String KEY_NETWORK_ENV = "networkEnv";
    private static final String KEY_SWIM_LANE = "swimLane";
    private static final String KEY_EPASSPORT_ENV = "ePassportEnv";
    private static final String KEY_YODA_ENV = "yodaEnv";

    // mock
    private static final String KEY_APP_MOCK_ON = "isAppMockOn";
    private static final String KEY_APP_MOCK_URL = "appMockUrl";

    private DevConfig() {
    }

    public static DevConfig getInstance() {
        return instanceHolder.get();
    }

    public int getNetworkEnv() {
        // "dev" is neither empty nor the package-default name, so every lookup here goes through
        // CipStorageManager's per-name cache rather than the default center.
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        // Reads 4 until setNetworkEnv stores a value.
        return cipStorageCenter.getInteger(KEY_NETWORK_ENV, 4);
    }

    public void setNetworkEnv(int env) {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        cipStorageCenter.setInteger(KEY_NETWORK_ENV, env);
    }

    public String getSwimLane() {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        // An empty string means no swim lane was ever saved.
        return cipStorageCenter.getString(KEY_SWIM_LANE, "");
    }

    public void setSwimLane(String value) {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        cipStorageCenter.setString(KEY_SWIM_LANE, value);
    }

    public int getEPassportEnv() {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        // Same default of 4 as the network environment.
        return cipStorageCenter.getInteger(KEY_EPASSPORT_ENV, 4);
    }

    public void setEPassportEnv(int env) {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        cipStorageCenter.setInteger(KEY_EPASSPORT_ENV, env);
    }

    public int getYodaEnv() {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        // Defaults to 1, unlike the other two environment keys.
        return cipStorageCenter.getInteger(KEY_YODA_ENV, 1);
    }

    public void setYodaEnv(int env) {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        cipStorageCenter.setInteger(KEY_YODA_ENV, env);
    }

    public boolean isAppMockOn() {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        // Mock stays off unless setAppMockOn(true) was called.
        return cipStorageCenter.getBoolean(KEY_APP_MOCK_ON, false);
    }

    public void setAppMockOn(boolean isOn) {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        cipStorageCenter.setBoolean(KEY_APP_MOCK_ON, isOn);
    }

    public String getAppMockUrl() {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        // Empty until a mock URL is saved.
        return cipStorageCenter.getString(KEY_APP_MOCK_URL, "");
    }

    public void setAppMockUrl(String url) {
        CIPStorageCenter cipStorageCenter = CipStorageManager.getInstance().getCenter("dev");
        cipStorageCenter.setString(KEY_APP_MOCK_URL, url);
    }
}
