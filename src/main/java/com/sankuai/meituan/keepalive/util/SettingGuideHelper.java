/*
 * Reduces the stored setting-guide lists to the guides whose paired device check says the setting
 * needs the user, then saves the reduced list back through SettingGuideStore. Each method reads
 * its device states once: battery optimization, power-save mode and Wi-Fi sleep policy. The full
 * list also reads ring volume and charger state. Each guide is then kept or dropped by comparing
 * its a field with fixed codes. Because the result replaces the stored list, a guide dropped once
 * is not offered again by these methods. The ring-volume, auto-start and do-not-disturb checks are
 * also public on their own.
 */
package com.sankuai.meituan.keepalive.util;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.sankuai.meituan.keepalive.KeepAliveUtils;
import com.sankuai.meituan.keepalive.PowerHelper;
import com.sankuai.meituan.keepalive.log.KeepAliveLogger;
import com.sankuai.meituan.keepalive.product.PowerConnectedReceiver;
import com.sankuai.meituan.keepalive.product.SettingGuide;

import java.util.ArrayList;
import java.util.List;

public class SettingGuideHelper {
    public static ArrayList<SettingGuide> getSettingGuideList(Context context) {
        List<SettingGuide> guides = SettingGuideStore.getGuides();
        Log.e("GuideUtil", "---->>getSettingGuideList: " + guides);
        if (guides == null) {
            guides = new ArrayList();
        }
        ArrayList<SettingGuide> settingGuideList = new ArrayList();
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        boolean powerConnected = PowerConnectedReceiver.isPowerConnected();
        // These defaults mean no guide is needed when a check can't run. Below API 23 the app
        // counts as exempt from battery optimization, and below API 21 power-save mode counts as
        // off.
        boolean hasWhiteListOfBatteryOptimizations = true;
        boolean hasBatterySaverPermissions = false;
        if (powerManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    hasWhiteListOfBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    hasBatterySaverPermissions = powerManager.isPowerSaveMode();
                }
            } catch (Exception e) {
                KeepAliveUtils.logException(e);
            }
        }
        // Despite its name, this flag is true when the ring volume is zero, and that is when guide
        // 107 is kept.
        boolean hasSoundPermissions = !isSystemVolumeOn(context.getApplicationContext());
        boolean hasWifiDormancyPermissions = true;
        try {
            // A missing Wi-Fi sleep setting leaves the flag true, so guide 102 is dropped; any
            // stored value other than 2 clears the flag.
            if (Settings.System.getInt(context.getContentResolver(), "wifi_sleep_policy") != 2) {
                hasWifiDormancyPermissions = false;
            }
        } catch (Settings.SettingNotFoundException e2) {
            KeepAliveUtils.logException(e2);
        }
        // Keep only the guides whose setting still needs the user's attention
        for (SettingGuide guide : guides) {
            // Unmatched codes start as true here, so a guide with no check is always kept;
            // getAutoSettingGuideList starts at false and drops them instead. Example: with
            // power-save on, the charger unplugged and ring volume 0, guides 101 and 107 are kept
            // and 109 is dropped.
            boolean isNeedAdd = true;
            if ("100".equals(guide.a)) {
                isNeedAdd = !hasWhiteListOfBatteryOptimizations;
            } else if ("101".equals(guide.a)) {
                isNeedAdd = hasBatterySaverPermissions;
            } else if ("107".equals(guide.a)) {
                isNeedAdd = hasSoundPermissions;
            } else if ("109".equals(guide.a)) {
                isNeedAdd = powerConnected;
            } else if ("102".equals(guide.a)) {
                isNeedAdd = !hasWifiDormancyPermissions;
            } else if ("110".equals(guide.a)) {
                isNeedAdd = !checkAutoStart(context);
            } else if ("113".equals(guide.a)) {
                isNeedAdd = !isDoNotDisturbAccessGranted(context);
            }
            if (isNeedAdd) {
                settingGuideList.add(guide);
            }
        }
        // The store is updated even with an empty list. A failure while handing the list over is
        // logged as a keepalive event with the exception message as extra, and the filtered list
        // is still returned.
        try {
            SettingGuideStore.setGuides(settingGuideList);
        } catch (Exception e3) {
            KeepAliveLogger.logWithExtra("keepalive", "list_to_gson", "list_to_Json", e3.getMessage());
        }
        return settingGuideList;
    }

    /**
     * Applies the same filtering to the auto guide list with fewer checks. Ring volume and charger
     * state are not read, so codes 107 and 109 fall to the false default and are dropped.
     */
    public static ArrayList<SettingGuide> getAutoSettingGuideList(Context context) {
        List<SettingGuide> guides = SettingGuideStore.getAutoGuides();
        if (guides == null) {
            guides = new ArrayList();
        }
        ArrayList<SettingGuide> settingGuideList = new ArrayList();
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        boolean hasWhiteListOfBatteryOptimizations = true;
        boolean hasBatterySaverPermissions = false;
        if (powerManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    hasWhiteListOfBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    hasBatterySaverPermissions = powerManager.isPowerSaveMode();
                }
            } catch (Exception e) {
                KeepAliveUtils.logException(e);
            }
        }
        boolean hasWifiDormancyPermissions = true;
        try {
            if (Settings.System.getInt(context.getContentResolver(), "wifi_sleep_policy") != 2) {
                hasWifiDormancyPermissions = false;
            }
        } catch (Settings.SettingNotFoundException e2) {
            KeepAliveUtils.logException(e2);
        }
        for (SettingGuide guide : guides) {
            boolean isNeedAdd = false;
            if ("100".equals(guide.a)) {
                isNeedAdd = !hasWhiteListOfBatteryOptimizations;
            } else if ("101".equals(guide.a)) {
                isNeedAdd = hasBatterySaverPermissions;
            } else if ("102".equals(guide.a)) {
                isNeedAdd = !hasWifiDormancyPermissions;
            } else if ("110".equals(guide.a)) {
                isNeedAdd = !checkAutoStart(context);
            } else if ("113".equals(guide.a)) {
                isNeedAdd = !isDoNotDisturbAccessGranted(context);
            }
            if (isNeedAdd) {
                settingGuideList.add(guide);
            }
        }
        try
        {
            SettingGuideStore.setAutoGuides(settingGuideList);
        } catch (Exception e3) {
            KeepAliveLogger.logWithExtra("keepalive", "list_to_gson", "list_to_Json", e3.getMessage());
        }
        return settingGuideList;
    }

    public static boolean isSystemVolumeOn(Context context) {
        // Despite its name, this holds the volume index of stream 2, which is AudioManager's ring
        // stream. A missing AudioManager or a failed read leaves it 0, so the method returns
        // false.
        int ringerMode = 0;
        AudioManager am = (AudioManager) context.getSystemService("audio");
        if (am != null) {
            try {
                ringerMode = am.getStreamVolume(2);
            } catch (Exception e) {
                KeepAliveUtils.logException(e);
            }
        }
        if (ringerMode > 0) {
            return true;
        }
        return false;
    }

    /**
     * A null context reports auto-start as enabled, so guide 110 is not added. Otherwise
     * PowerHelper.updateAutoStart(context, true) runs before the isAutoStartEnabled query.
     */
    public static boolean checkAutoStart(Context context) {
        if (context == null) {
            return true;
        }
        PowerHelper.updateAutoStart(context, true);
        return PowerHelper.isAutoStartEnabled(context);
    }

    /**
     * Below API 24 access counts as granted, and so does a query that throws. Only a missing
     * NotificationManager reports false.
     */
    public static boolean isDoNotDisturbAccessGranted(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager == null) {
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT >= 24) {
                return notificationManager.isNotificationPolicyAccessGranted();
            }
        } catch (Exception e) {
            KeepAliveUtils.logException(e);
        }
        return true;
    }
}
