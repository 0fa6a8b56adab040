/*
 * Caches two setting-guide lists in static fields and persists them as Gson JSON in the private
 * setting_guide preferences, under the keys SettingGuide and AutoSettingGuide. Getters read
 * preferences only while the cached list is empty. Setters replace the cache at once and pass the
 * JSON write to com.sankuai.xm.g.a.a_2.b().b as a Runnable. Every preference access goes through
 * the context from KeepAliveManager and returns empty or does nothing when that context is null.
 * The polling-time methods instead use the preferences named by the KeepAliveManager config.
 */
package com.sankuai.meituan.keepalive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sankuai.meituan.keepalive.KeepAliveManager;
import com.sankuai.meituan.keepalive.product.ListUtils;
import com.sankuai.meituan.keepalive.product.SettingGuide;

import java.util.ArrayList;
import java.util.List;

public class SettingGuideStore {
    /**
     * Both lists start empty, so the first getter call reads preferences. Setters later replace
     * them with the caller's own list object.
     */
    private static List<SettingGuide> guides = new ArrayList();
    private static List<SettingGuide> autoGuides = new ArrayList();

    /**
     * An empty cache is reloaded on every call until preferences yield a non-empty list per
     * ListUtils.isEmpty. The returned list is the cached object itself, so changes to it change
     * the cache.
     */
    public static List<SettingGuide> getGuides() {
        if (guides.size() == 0) {
            List temp = loadGuides();
            if (!ListUtils.isEmpty(temp)) {
                guides = temp;
            }
        }
        return guides;
    }

    public static List<SettingGuide> getAutoGuides() {
        if (autoGuides.size() == 0) {
            List temp = loadAutoGuides();
            if (!ListUtils.isEmpty(temp)) {
                autoGuides = temp;
            }
        }
        return autoGuides;
    }


    public static void setGuides(final List<SettingGuide> guides) {
        SettingGuideStore.guides = guides;
        com.sankuai.xm.g.a.a_2.b().b(new Runnable() {
            public void run() {
                try {
                    // Serializes the list passed in, which the Runnable captures as a final
                    // parameter.
                    putString("SettingGuide", new Gson().toJson(guides));
                } catch (Exception e) {
                    Log.e("SPUtil", e.toString());
                }
            }
        });
    }

    public static void setAutoGuides(final List<SettingGuide> autoGuides) {
        SettingGuideStore.autoGuides = autoGuides;
        com.sankuai.xm.g.a.a_2.b().b(new Runnable() {
            public void run() {
                try {
                    // This reads the static field when the Runnable runs, not the parameter. If
                    // another setAutoGuides call has replaced the field by then, the newer list is
                    // written.
                    putString("AutoSettingGuide", new Gson().toJson(SettingGuideStore.autoGuides));
                } catch (Exception e) {
                    Log.e("SPUtil", e.toString());
                }
            }
        });
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. With no context the result is an empty string rather than
     * defaultValue, and Gson parses it to null.
     */
    public static String getString(String key, String defaultValue) {
        Context context = KeepAliveManager.getInstance().getContext();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences("setting_guide", 0).getString(key, defaultValue);
    }

    /**
     * Never returns null. A null parse result becomes a new empty list. A parse exception, such as
     * from malformed JSON, returns the initial empty list because the assignment never completed.
     */
    private static List<SettingGuide> loadGuides() {
        List guides = new ArrayList();
        try {
            guides = parseGuides();
            if (guides == null) {
                return new ArrayList();
            }
            return guides;
        } catch (Exception e) {
            return guides;
        }
    }

    private static List<SettingGuide> loadAutoGuides() {
        List autoGuides = new ArrayList();
        try {
            autoGuides = parseAutoGuides();
            if (autoGuides == null) {
                return new ArrayList();
            }
            return autoGuides;
        } catch (Exception e) {
            return autoGuides;
        }
    }

    private static List<SettingGuide> parseAutoGuides() {
        return (List) new Gson().fromJson(getString("AutoSettingGuide", ""), new TypeToken<List<SettingGuide>>() {
        }.getType());
    }

    private static List<SettingGuide> parseGuides() {
        return (List) new Gson().fromJson(getString("SettingGuide", ""), new TypeToken<List<SettingGuide>>() {
        }.getType());
    }

    public static void putString(String key, String value) {
        Context context = KeepAliveManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences("setting_guide", 0).edit().putString(key, value).apply();
    }


    /**
     * Stored in the config's preferences file, not in setting_guide, next to the action_init_time
     * that getInitDuration reads and resets.
     */
    public static void savePollingTime() {
        Context context = KeepAliveManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        context.getSharedPreferences(KeepAliveManager.getInstance().getConfig().getSpName(), 0).edit().putLong("action_polling_time", System.currentTimeMillis()).apply();
    }

    // Time from the last init to the last polling (or to now), then the init time is reset
    public static String getInitDuration() {
        long initDuration = 0;
        Context context = KeepAliveManager.getInstance().getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(KeepAliveManager.getInstance().getConfig().getSpName(), 0);
        long initTime = sharedPreferences.getLong("action_init_time", 0);
        long pollingTime = sharedPreferences.getLong("action_polling_time", 0);
        long endTime = System.currentTimeMillis();
        // Example: init 1000, polling 4000 and now 9000 give 3000. If polling is at or before
        // init, say 500, the duration falls back to 9000 - 1000 = 8000.
        if (pollingTime > initTime) {
            initDuration = pollingTime - initTime;
        }
        if (initDuration <= 0) {
            initDuration = endTime - initTime;
        }
        String duration = "";
        // An empty string is returned when no init time was ever stored (0) or the duration is not
        // positive.
        if (initTime != 0 && initDuration > 0) {
            duration = String.valueOf(initDuration);
        }
        // The init time is reset to now on every call that has a context, even when an empty
        // string is returned, so the next call measures from this one.
        sharedPreferences.edit().putLong("action_init_time", endTime).apply();
        return duration;
    }
}
