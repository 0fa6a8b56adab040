package com.meituan.epassport;

import android.content.Context;

import com.meituan.epassport.base.EPassportSdkManager;

/**
 * The application context of the older screens, taken from the SDK when they first need it.
 */
public class AppContextHolder {
    public static Context appContext = EPassportSdkManager.getContext();
    public static Context context = appContext;
}
