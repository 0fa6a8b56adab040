/*
 * Keeps the app key in a static field, set through setAppKey.
 */
package com.meituan.android.common.locate.context;

public class AppKeyHolder {
    private static  String appKey;

    public static void setAppKey(String appKey) {
        AppKeyHolder.appKey = appKey;
    }



}
