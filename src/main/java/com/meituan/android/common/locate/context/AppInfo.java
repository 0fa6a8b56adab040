/*
 * Gathers facts about the host app for the location code: package name and version from
 * PackageManager, plus process name, channel, SDK version and app type that callers push in
 * through setters. All fields but versionName are static and shared process-wide. versionName and
 * versionCode are filled only when getInstance first builds the singleton, so getVersionCode
 * returns 0 until then.
 */
package com.meituan.android.common.locate.context;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meituan.android.common.locate.monitor.sniffer.SnifferReporter;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.mapfoundation.channel.ChannelProvider;

public class AppInfo {
    public String versionName;
    private static int versionCode;
    private static AppInfo instance;
    private static String packageName;
    private static String processName = "";
    private static String channel = "";
    private static String sdkVersion;
    private static int appType;
    /**
     * Runs once, from getInstance. With a null context it returns early, and later getInstance
     * calls never rebuild the instance to fill in version data. A failed package lookup is logged
     * and leaves the version fields at their defaults.
     */
    private AppInfo(Context context) {
        if (context == null) {
            return;
        }
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtils.logException(this.getClass(), e);
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public synchronized static AppInfo getInstance(Context context) {
        if (instance==null) {
            instance=new AppInfo(context);
        }
        return instance;
    }

    /**
     * When no package name is stored yet, it is read from ContextHolder's context and kept for
     * later calls. An empty name, or the text "null" in any case, is reported to the sniffer and
     * still returned.
     */
    public static String getPackageName() {
        Context context= ContextHolder.getContext();
        if(TextUtils.isEmpty(packageName)&&context!=null){
            packageName=context.getPackageName();
        }


        if(!TextUtils.isEmpty(packageName)&& (packageName == null || !TextUtils.equals(packageName.toLowerCase(), "null"))){
            return packageName;
        }

        SnifferReporter.report(new SnifferReporter.SnifferEvent(
                "locate_basic_info",
                "locate_basic_info",
                "packageName is " + packageName,"")
        );
        return packageName;
    }


    public static void setAppType(int appType) {
        AppInfo.appType = appType;
    }

    public static void setSdkVersion(String sdkVersion) {
        AppInfo.sdkVersion = sdkVersion;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }
    public static void setProcessName(String processName) {
        AppInfo.processName = processName;
    }
    public static String getProcessName() {
        return processName;
    }
    public static void setChannel(String channel) {
        AppInfo.channel = channel;
    }
    /**
     * Uses the set process name, or the current process name if none was set, and returns the part
     * after the first colon. "com.app:push" gives "push", "com.app" gives "com.app", and
     * "com.app:" splits to one element and gives "".
     */
    public static String getShortProcessName() {
        String name;
        if (TextUtils.isEmpty(processName)) {
            name = LocationUtils.getCurrentProcessName();
        } else {
            name = processName;
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        if (!name.contains(":")) {
            return name;
        }

        String[] names = name.split(":");
        if (names != null && names.length > 1 && !TextUtils.isEmpty(names[1])) {
            return names[1];
        } else {
            return "";
        }
    }
    /**
     * A non-empty channel from ChannelProvider wins. Otherwise the stored channel follows the same
     * colon rule as getShortProcessName, so "a:b" gives "b".
     */
    public static String getChannelName() {
        String shark=ChannelProvider.getChannel();
        if (!TextUtils.isEmpty(shark)) {
            return shark;   //优先使用该处获取的CHANNEL
        }

        String name = channel;
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        if (!name.contains(":")) {
            return name;
        }

        String[] names = name.split(":");
        if (names != null && names.length > 1 && !TextUtils.isEmpty(names[1])) {
            return names[1];
        } else {
            return "";
        }
    }
    public static String getChannel() {
        return channel;
    }
    public static int getVersionCode() {
        return versionCode;
    }

}
