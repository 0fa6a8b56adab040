/*
 * Names the configuration key under which a location purpose is stored, plus the purpose values
 * defined for sign-in, transport and sport.
 */
package com.meituan.android.common.locate;

/**
 * 定位用途
 */
public class LocatePurpose {

    public static String PURPOSE_KEY = "config_location_purpose";
    /**
     * 这个是登录的场景
     */
    public static String PURPOSE_SIGN_IN = "SignIn";
    /**
     * 用车
     */
    public static String PURPOSE_TRANSPORT = "Transport";
    /**
     * 体育组的用途
     */
    public static String PURPOSE_SPORT = "Sport";
}
