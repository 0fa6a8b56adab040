// Stand-in for the web container SDK's set-up entry (outside code, not served by any registry):
// keeps the white list, setting, JS-bridge performer and environment the app hands it.
package com.sankuai.meituan.android.knb;

import android.app.Application;
import android.content.Context;

import com.dianping.titansadapter.AbstractJSBPerformer;

import java.util.Map;
import java.util.Set;

public class KNBWebManager {

    public interface IEnvironment {
        String getUserToken();

        String getCityId();

        String getCityName();

        String getLocateCityId();

        String getLocateCityName();

        String getLat();

        String getLng();

        String getUserId();

        String getUUID();

        String getFingerprint();

        String getDeviceId();

        String getKNBAppId();

        Map<String, String> getAppInfoExtras();

        String getIMEI();

        String getMac();

        String getChannel();

        String getDeviceLevel();

        boolean geolocationEnable();

        String getWebviewUri();
    }

    public interface IWhiteSet {
        Set<String> getSchemeWhiteSet();

        Set<String> getHostWhiteSet();

        Set<String> getPrefixWhiteSet();
    }

    public interface ISetting {
        String getUserAgent(String base, String appName, int appVersion);
    }

    private static Context context;
    private static IWhiteSet whiteSet;
    private static ISetting setting;
    private static AbstractJSBPerformer performer;
    private static String appName;
    private static int appVersion;
    private static KNBInitCallback initCallback;

    public static void enableDebugMode(boolean enable) {
    }

    public static void init(Application app, IWhiteSet white, ISetting set, AbstractJSBPerformer jsbPerformer,
                            String name, int version, IEnvironment env) {
        context = app;
        whiteSet = white;
        setting = set;
        performer = jsbPerformer;
        appName = name;
        appVersion = version;
    }

    public static IWhiteSet getWhiteSet() {
        return whiteSet;
    }

    public static AbstractJSBPerformer getJSBPerformer() {
        return performer;
    }

    public static String getUserAgent(String base) {
        return setting == null ? base : setting.getUserAgent(base, appName, appVersion);
    }

    public static KNBInitCallback getInitCallback() {
        return initCallback;
    }

    public static void setInitCallback(KNBInitCallback callback) {
        initCallback = callback;
    }
}
