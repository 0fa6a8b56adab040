/*
 * Reports whether the app is exempt from the system's battery optimizations. Below API 23 that
 * check doesn't exist, so the answer is true; from 23 on PowerManager is asked, and any exception
 * is logged and read as not exempt.
 */
package com.sankuai.meituan.mtmallbiz.im.util;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.sankuai.meituan.mtmallbiz.utils.Logger;

public class BatteryOptimizationUtil {

    public static boolean isBatteryOptimizationIgnored(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            try {
                return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            } catch (Exception exp) {
                Logger.info("PowerUtil", exp.getMessage(), exp);
                return false;
            }
        }
    }
}
