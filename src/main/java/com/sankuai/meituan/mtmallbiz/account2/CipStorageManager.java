/*
 * Hands out CIPStorageCenter instances by preferences name. An empty name or the package-default
 * name maps to one lazily created default center, and any other name gets an instance cached in a
 * concurrent map on first request. init also sets up the storage environment, passing a flag that
 * is true on non-release builds.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.sankuai.meituan.mtmallbiz.AppEnv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CipStorageManager {
    private static final LazySingleton<CipStorageManager> instanceHolder =
            new LazySingleton<CipStorageManager>() {
                @Override
                protected CipStorageManager newInstance() {
                    return new CipStorageManager();
                }
            };
    /**
     * Evaluated when the class is initialized, so AppContextHolder must already hold a context by
     * then or this line throws.
     */
    private static final String defaultPrefsName =
            AppContextHolder.getAppContext().getPackageName() + "_preferences";
    private final Map<String, CIPStorageCenter> centerCache = new ConcurrentHashMap<>();
    private CIPStorageCenter defaultCenter;

    private CipStorageManager() {
    }

    public static CipStorageManager getInstance() {
        return instanceHolder.get();
    }

    public void init() {
        defaultCenter = CIPStorageCenter.instance(AppContextHolder.getAppContext(),
                defaultPrefsName);
        CIPStorageCenter.initWithEnvironment(AppContextHolder.getAppContext(),
                new com.meituan.android.cipstorage.f.a_2().a(!AppEnv.AppVersion.isRelease())
                        .a(new com.meituan.android.cipstorage.r())
                        .a());
    }

    public CIPStorageCenter getDefaultCenter() {
        // The first access runs init, including the environment setup, when no caller ran init
        // earlier.
        if (defaultCenter == null) {
            init();
        }
        return defaultCenter;
    }

    public CIPStorageCenter getCenter(String prefsName) {
        if (TextUtils.isEmpty(prefsName) || defaultPrefsName.equals(prefsName)) {
            return getDefaultCenter();
        }

        CIPStorageCenter center = centerCache.get(prefsName);
        if (center == null) {
            center = CIPStorageCenter.instance(AppContextHolder.getAppContext(),
                    prefsName);
            centerCache.put(prefsName, center);
        }
        return center;
    }
}
