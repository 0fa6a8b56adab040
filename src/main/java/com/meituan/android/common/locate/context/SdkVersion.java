/*
 * Holds the SDK version string, its major part and the host app's version name taken from AppInfo.
 * getInstance builds the instance lazily from ContextHolder's context, while init replaces it
 * outright.
 */
package com.meituan.android.common.locate.context;

import android.content.Context;

/**
 * sdk版本信息类
 */
public class SdkVersion {

    //版本名称
    private String versionName;

    /**
     * Holds the host app's version name from AppInfo.
     */
    private String appName;

    private String majorVersion;

    private static volatile SdkVersion instance;


    /**
     * A null context or null AppInfo leaves every field null, so getVersion returns null.
     */
    public SdkVersion(Context context) {
        if (context == null) {
            return;
        }
        AppInfo appInfo = AppInfo.getInstance(context);

        if (appInfo == null) {
            return;
        }
        appName = appInfo.versionName;
        versionName = "2.1215.5.1";
        try {
            // Cuts at the last dot: "2.1215.5.1" gives "2.1215.5". With no dot, lastIndexOf
            // returns -1, substring throws, and the full string is used.
            majorVersion = versionName.substring(0, versionName.lastIndexOf("."));
        } catch (Throwable t) {
            majorVersion = versionName;
        }
    }

    public static SdkVersion getInstance() {
        if (instance == null) {
            synchronized (SdkVersion.class) {
                if (instance == null) {
                    instance = new SdkVersion(ContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new SdkVersion(context);
    }

    public String getSdkName() {
        return AppInfo.getPackageName();
    }

    public String getVersion() {
        return versionName;
    }

}
