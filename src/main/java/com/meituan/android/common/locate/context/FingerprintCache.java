/*
 * Tracks how long each Wi-Fi access point and cell tower has looked unchanged, so scan results can
 * carry an age in seconds. Both caches are saved as JSON in the "fingerprint_age" preferences so
 * ages survive a restart. updateWifiCache and updateCellCache are fed each new scan and rebuild
 * their cache from it, and getWifiAge reads the Wi-Fi cache back for one scan result. Times are
 * elapsedRealtime milliseconds, so a cache saved before a reboot can hold times in the future;
 * both paths fall back to the scan's own timestamp when that happens.
 */
package com.meituan.android.common.locate.context;

import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.meituan.android.common.locate.config.ReportSwitch;
import com.meituan.android.common.locate.model.MTCellInfo;
import com.meituan.android.common.locate.util.GsonProvider;
import com.meituan.android.common.locate.util.SharedPreferencesHelper;
import com.meituan.android.common.locate.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存fingerprint中的wifi和基站年龄，并持久化到SharedPreferences中。
 */
public class FingerprintCache {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built cache.
     */
    private static volatile FingerprintCache instance;
    private final SharedPreferences prefs = SharedPreferencesHelper.getPreferences("fingerprint_age");

    private WifiCache wifiCache;
    private CellCache cellCache;

    private static class CellCache {
        long updateTime;
        List<MTCellInfo> cells;
    }

    /**
     * ScanResult.timestamp is in microseconds since boot, so dividing by 1000 gives milliseconds
     * comparable with elapsedRealtime.
     */
    private static class WifiCacheEntry {
        long bssidHash;
        int level;
        // 只由系统启动后的时间计算得到
        long firstSeenTime;
        long lastSeenTime;

        WifiCacheEntry(ScanResult result) {
            bssidHash = WifiUtils.bssidToLong(result.BSSID);
            level = result.level;
            firstSeenTime = result.timestamp / 1000;
            lastSeenTime = firstSeenTime;
        }
    }

    /**
     * updateTime is the largest lastSeenTime among the entries, set in updateWifiCache.
     */
    private static class WifiCache {
        long updateTime;  // 只由系统启动后的时间计算得到
        List<WifiCacheEntry> entries;

        /**
         * Linear search by the long form of the BSSID; returns null when the list is empty or
         * nothing matches.
         */
        WifiCacheEntry findEntry(String bssid) {
            if (entries == null || entries.isEmpty()) {
                return null;
            }
            final long bssidHash = WifiUtils.bssidToLong(bssid);
            for (int i = 0; i < entries.size(); ++i) {
                final WifiCacheEntry en = entries.get(i);
                if (en.bssidHash == bssidHash) {
                    return en;
                }
            }
            return null;
        }
    }

    /**
     * Restores both caches saved by earlier runs; either stays null when nothing was saved.
     */
    private FingerprintCache() {
        String wJson = prefs.getString("wifi_cache", null);
        String cJson = prefs.getString("cell_cache", null);
        if(wJson != null) {
            wifiCache = GsonProvider.getGson().fromJson(wJson, WifiCache.class);
        }
        if(cJson != null) {
            cellCache = GsonProvider.getGson().fromJson(cJson, CellCache.class);
        }
    }

    public static FingerprintCache getInstance() {
        if (instance == null) {
            synchronized (FingerprintCache.class) {
                if (instance == null) {
                    instance = new FingerprintCache();
                }
            }
        }
        return instance;
    }

    /**
     * Age in seconds since the access point was last marked as changed, or since the scan saw it
     * when it is not cached. Example: elapsedRealtime 100000 ms and timestamp 95000000 µs give
     * (100000 - 95000) / 1000 = 5 s.
     */
    public int getWifiAge(final ScanResult result) {
        int wifiAge;
        synchronized (WifiCache.class) {
            if (wifiCache == null) { // cache为空
                wifiAge = (int)((SystemClock.elapsedRealtime() - result.timestamp / 1000) / 1000);
            } else {
                final WifiCacheEntry entry = wifiCache.findEntry(result.BSSID);
                if (entry == null) {
                    wifiAge = (int)((SystemClock.elapsedRealtime() - result.timestamp / 1000) / 1000);
                } else {
                    wifiAge = (int)((SystemClock.elapsedRealtime() - entry.lastSeenTime) / 1000);
                }
            }
            if (wifiAge < 0) { // 如果wifiAge<0，说明缓存出现异常，使用系统原始年龄
                wifiAge = (int)((SystemClock.elapsedRealtime() - result.timestamp / 1000) / 1000);
            }
        }
        return wifiAge;
    }

    /**
     * Builds a fresh cache from this scan and swaps it in, so access points missing from the scan
     * drop out. promote is how long ago the old cache last changed. Within ReportSwitch's cache
     * time, a new access point or one whose level changed is stamped with now; otherwise it gets
     * the scan's own time. An entry with an unchanged level keeps its old lastSeenTime, so its age
     * keeps growing. Matched entries are the old cache's objects, updated in place.
     */
    public void updateWifiCache(final List<ScanResult> scanResults) {
        if(scanResults == null || scanResults.isEmpty()) {
            return;
        }
        WifiCache newCache = new WifiCache();
        newCache.entries = new ArrayList<>(scanResults.size());
        synchronized (WifiCache.class) {
            final long now = SystemClock.elapsedRealtime();
            for (int i = 0; i < scanResults.size(); ++i) {
                final ScanResult result = scanResults.get(i);
                WifiCacheEntry entry;
                if (wifiCache == null) {
                    entry = new WifiCacheEntry(result);
                } else {
                    entry = wifiCache.findEntry(result.BSSID);
                    final long promote = SystemClock.elapsedRealtime() - wifiCache.updateTime;
                    if (entry == null) {
                        entry = new WifiCacheEntry(result);
                        if (promote <= ReportSwitch.getInstance().getCacheTime()) {
                            entry.lastSeenTime = now;
                        }
                    } else if(entry.level != result.level) {
                        entry.level = result.level;
                        if (promote > ReportSwitch.getInstance().getCacheTime()) {
                            entry.lastSeenTime = result.timestamp / 1000;
                        } else {
                            entry.lastSeenTime = now;
                        }
                    }
                }
                // A lastSeenTime ahead of the clock comes from a value saved before a reboot. The
                // scan timestamp replaces it so the age cannot go negative.
                if (SystemClock.elapsedRealtime() < entry.lastSeenTime) {
                    entry.lastSeenTime = result.timestamp / 1000;
                }
                newCache.entries.add(entry);
                newCache.updateTime = Math.max(newCache.updateTime, entry.lastSeenTime);
            }
            if(prefs != null) {
                prefs.edit().putString("wifi_cache", GsonProvider.getGson().toJson(newCache)).apply();
            }
            wifiCache = newCache;
        }
    }

    /**
     * Returns 0 when no Wi-Fi scan has been cached yet; otherwise the newest lastSeenTime.
     */
    public long getWifiCacheTime() {
        synchronized (WifiCache.class) {
            return wifiCache == null ? 0 : wifiCache.updateTime;
        }
    }

    /**
     * The first call only stores the cells with the current time and leaves their ages untouched.
     * Later calls set age and totalAge in seconds on each incoming cell, then replace the cached
     * list with the incoming one and save it. Unlike the Wi-Fi path, this takes no lock.
     */
    public void updateCellCache(final List<MTCellInfo> cells) {
        if(cells == null || cells.size() == 0) {
            return;
        }
        if(cellCache == null) {
            cellCache = new CellCache();
            cellCache.cells = cells;
            cellCache.updateTime = SystemClock.elapsedRealtime();
            if(prefs != null) {
                prefs.edit().putString("cell_cache", GsonProvider.getGson().toJson(cellCache)).apply();
            }
            return;
        }
        final long now = SystemClock.elapsedRealtime();
        final List<MTCellInfo> cachedCells = cellCache.cells;
        // For a cell seen before with the same signal strength, age carries on: cached age 10,
        // totalAge 30 and 5 s since the last update give age 15 and totalAge 35. A changed signal
        // restarts age from the cell's own timestamp, but totalAge still carries on.
        for (MTCellInfo cell : cells) {
            MTCellInfo cachePassedCell = null;
            boolean isExist = false;
            if (cachedCells != null && cachedCells.size() > 0) {
                for (MTCellInfo cachedCell : cachedCells) {
                    if (MTCellInfo.isSameCell(cell, cachedCell)) {
                        isExist = true;
                        cachePassedCell = cachedCell;
                        break;
                    }
                }
            }
            long allAge;
            if(isExist) {
                // 年龄以秒计
                final int updatePassedTime = (int)((now - cellCache.updateTime) / 1000);
                if (updatePassedTime < 0) { // 系统启动
                    // timestampNanos divided by 1000000 is milliseconds since boot, comparable
                    // with now.
                    allAge = (int) (now - cell.timestampNanos / 1000000) / 1000;
                    cell.age = (int)allAge;
                } else {
                    if(cell.signalStrength == cachePassedCell.signalStrength) {
                        cell.age = cachePassedCell.age + updatePassedTime;
                    } else {
                        allAge = (int) (now - cell.timestampNanos / 1000000) / 1000;
                        cell.age = (int)allAge;
                    }
                }
                allAge = cachePassedCell.totalAge + updatePassedTime;
            } else {
                allAge = (int) (now - cell.timestampNanos / 1000000) / 1000;
                cell.age = (int)allAge;
            }
            cell.totalAge = allAge;
            // Clamping keeps negative values, which a reboot can produce, out of the reported
            // ages.
            cell.age = Math.max(0, cell.age);
            cell.totalAge = Math.max(0, cell.totalAge);
        }
        cellCache.cells = cells;
        cellCache.updateTime = now;
        if(prefs != null) {
            prefs.edit().putString("cell_cache", GsonProvider.getGson().toJson(cellCache)).apply();
        }
    }
}
