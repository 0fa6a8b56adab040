/*
 * Keeps the route config and module info given to init in static fields, and returns them, along
 * with device and build properties, as values for metric reports. Each getter that reads the
 * stored config or module info calls checkInitialized first, so calling it before init throws
 * IllegalStateException. The OS, device and version-name getters read Build or the package
 * manager, and they work at any time.
 */
package com.sankuai.mtflutter.mt_flutter_route.util.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.monitor.a.c;
import com.sankuai.mtflutter.mt_flutter_route.base.RouteConfig;
import com.sankuai.mtflutter.mt_flutter_route.util.ModuleInfo;

public class RouteReporter {

    private static RouteConfig configProvider;
    private static ModuleInfo appInfo;

    private static String appVersion;


    /**
     * Both objects must be set, so a null passed to init counts as not initialized.
     */
    private static void checkInitialized() {
        if (configProvider == null || appInfo == null) {
            throw new IllegalStateException("请初始化 RouteConfigProvider 后再进行日志上报");
        }
    }
    public static void init(RouteConfig configProvider, ModuleInfo appInfo) {
        RouteReporter.configProvider = configProvider;
        RouteReporter.appInfo = appInfo;
        // This reads the new config right after the fields are assigned, so init with a null
        // config throws NullPointerException.
        c.a(RouteReporter.configProvider.isTranslucent());
    }

    public static int getAppVersionCode() {
        checkInitialized();
        return configProvider.getPriority();
    }

    public static String getAppVersion() {
        checkInitialized();
        return getVersionName(getContext());
    }

    public static Context getContext() {
        checkInitialized();
        return configProvider.getContext();
    }

    public static String getChannel() {
        checkInitialized();
        return configProvider.getPageName();
    }

    public static String getAppId() {
       checkInitialized();
        return appInfo.moduleBuild;
    }

    public static String getBundleId() {
        checkInitialized();
        return appInfo.moduleVersion;
    }

    public static String getAppName() {
        checkInitialized();
        return appInfo.moduleName;
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Caches the first non-empty version name in the static field. An empty or missing name is
     * looked up again on every call. A failed lookup is printed and returns an empty string, never
     * null.
     */
    public static String getVersionName(Context ctx) {
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion == null ? "" : appVersion;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOsName() {
        return "Android";
    }
}
