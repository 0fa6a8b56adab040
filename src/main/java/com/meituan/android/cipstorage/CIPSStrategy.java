/*
 * Decides whether predownload is disabled for a storage, and which auto-clean experiment key a
 * framework type uses. shouldDisablePredownload applies checks in a fixed order and the first
 * match decides: residual-policy exemption, storage-sensitive flag, two low-frequency/low-storage
 * checks, an AB experiment, user-initiated cleaning, then a frequency limit. The low-frequency
 * checks are memoized in static volatile fields for the process. They are also persisted with a
 * timestamp in the "mtplatform_cipsMetrics" storage center, so they are recomputed at most once
 * per day. All paths read CIPSGlobal.config or CIPSGlobal.appContext, which must be set before any
 * call.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.meituan.android.cipstorage.log.CIPSLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储策略：判断是否禁用预下载，以及自动清理所用的实验 key
 */
public class CIPSStrategy {
    private static final StrategyLock sLock = new StrategyLock();

    static boolean sInitialized = false;

    /**
     * Process-wide memo of isLowFreqAndStorage; null means not computed yet. Once set it is
     * returned unconditionally, so even the daily recomputation is skipped for the rest of the
     * process.
     */
    private static volatile Boolean lowFreqAndStorageCache = null;

    /**
     * Process-wide memo of isLowFreqAndStorageTrans, with the same once-set-never-recomputed rule.
     */
    private static volatile Boolean lowFreqAndStorageTransCache = null;

    /**
     * Persisted storage-sensitive flag, read once per process and only while the feature is
     * enabled.
     */
    private static volatile Boolean storageSensitiveCache = null;

    /**
     * Config feature flag read on the first isStorageSensitive call; later config changes are not
     * seen in this process.
     */
    private static volatile Boolean featureEnabledCache = null;

    private static final ConcurrentHashMap<Integer, Callable<Object>> taskRegistry = new ConcurrentHashMap<>();

    // 999 表示用户主动清理
    private static volatile int cleanStatus = 0;

    /**
     * Source-retention marker annotations with no members; they are dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CIPSFramework {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CIPSCleanFailedType {
    }

    /**
     * True only when the fixed-threshold low-frequency/low-storage check passes, evaluated with
     * the global app context.
     */
    public static boolean isDisablePredownload() {
        return getState() == 1;
    }

    public static int getState() {
        return getStateForContext(null);
    }

    /**
     * A null context falls back to CIPSGlobal.appContext. The context only gates the null check in
     * isLowFreqAndStorage, because the storage center is always opened with CIPSGlobal.appContext.
     * The result is 1 or 0.
     */
    public static int getStateForContext(Context context) {
        Context c = context == null ? CIPSGlobal.appContext : context.getApplicationContext();
        return isLowFreqAndStorage(c) ? 1 : 0;

    }

    /**
     * Residual policies are keyed by the type as a decimal string, so type 3 looks up "3". The
     * policy passed to the frequency limiter at the end may be null, disabled, or enabled but
     * without this storage name.
     */
    public static boolean shouldDisablePredownload(int type, String storageName) {
        // 残留策略开启且名单包含该存储时，不受限制
        Map<String, CIPSConfig.ResidualPolicy> ResidualPolicyMap = CIPSGlobal.config.getResidualPolicies();
        CIPSConfig.ResidualPolicy residualPolicy = null;
        if (ResidualPolicyMap != null && ResidualPolicyMap.size() > 0) {
            residualPolicy = ResidualPolicyMap.get(String.valueOf(type));
            if (residualPolicy != null && residualPolicy.isEnabled()) {
                if (residualPolicy.getStorageNames().contains(storageName)) {
                    return false;
                }
            }
        }
        if (isStorageSensitive()) {
            CIPSLogger.getInstance().log("CIPSStrategy", "disablePredownload 存储敏感用户不做预下载:", storageName);
            return true;
        }

        if (isDisablePredownload() || isLowFreqAndStorageTrans()) {
            CIPSLogger.getInstance().log("CIPSStrategy", "disablePredownload 低频低存储用户不做预下载:", storageName);
            return true;
        }

        // Once an experiment exists for this type, its answer is final: cleanStatus and the
        // frequency limit are never consulted.
        if (StorageABTest.getExperiment(type) != null) {
            boolean shouldDisable = PredownloadLimiter.getInstance().hitExperiment(type, storageName);
            if (shouldDisable) {
                CIPSLogger.getInstance().log("CIPSStrategy", "disablePredownload 存储实验命中不做预下载:", storageName);
            }
            return shouldDisable;
        }
        if (cleanStatus == 999) {
            CIPSLogger.getInstance().log("CIPSStrategy", "disablePredownload 用户主动清理不做预下载:", storageName);
            return true;
        }
        // 兜底走预下载限频策略
        boolean shouldDisable = PredownloadLimiter.getInstance().hitFrequencyLimit(residualPolicy, storageName);
        if (shouldDisable) {
            CIPSLogger.getInstance().log("CIPSStrategy", "disablePredownload 兜底命中预下载限频策略，不做预下载:", storageName);
        }
        return shouldDisable;
    }

    /**
     * The storage-sensitive strategy overrides any per-type experiment key; otherwise the key is
     * looked up by the type as a string.
     */
    public static String getAutoCleanTestKey(int type) {
        if (isStorageSensitive()) {
            CIPSLogger.getInstance().log("CIPSStrategy", "AutoCleanABTestKeyForFramework 存储框架", Integer.valueOf(type), "命中存储敏感实验策略");
            return "StorageSensitive_Clean";
        }
        return StorageABTest.getAutoCleanKey(String.valueOf(type));
    }

    /**
     * 首次使用超过30天、活跃天数小于5，且剩余存储低于总量的12%，则判定为低频低存储用户
     *
     * @return true: 是低频低存储用户
     */
    private static boolean isLowFreqAndStorage(Context context) {
        // A memoized value wins over everything below, including the null-context check and the
        // day comparison.
        if (lowFreqAndStorageCache != null) {
            return lowFreqAndStorageCache;
        }

        boolean isLowFreqAndStorage = false;
        // Returns false without caching, so a later call with a usable context can still compute
        // the result.
        if (context == null) {
            return false;
        }

        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(CIPSGlobal.appContext, "mtplatform_cipsMetrics");
        long nowTimeStamp = System.currentTimeMillis();
        // Days are whole epoch-millisecond days, so they roll over at UTC midnight. The default 0
        // is day 0, which never equals today, so the first call computes.
        long lastTimeStamp = cipStorageCenter.getLong("isLowFreqAndStorage_timestamp", 0);
        // 同一天内（86400000 毫秒为一天）直接复用已保存的结果
        if (nowTimeStamp / 86400000L == lastTimeStamp / 86400000L) {
            return lowFreqAndStorageCache = cipStorageCenter.getBoolean("isLowFreqAndStorage", false);
        } else {
            // A missing basic report returns false without caching or persisting, so the check
            // repeats on every call until frequency_timestamp is written.
            long frequencyTimeStamp = cipStorageCenter.getLong("frequency_timestamp", -1);
            if (frequencyTimeStamp == -1) {     // 基础上报没有，不处理
                return false;
            }
            int activeDays = cipStorageCenter.getInteger("active_days", -1);
            // Unknown active days (-1), 5 or more active days, or first use under 30 days (missing
            // also reads as -1) mean not low-frequency. Caching false here skips the disk probe.
            // Example: active_days 3 with days_since_first_use 45 proceeds to the storage check.
            if (activeDays < 0 || activeDays >= 5
                    || cipStorageCenter.getLong("days_since_first_use", -1) < 30) {
                isLowFreqAndStorage = false;
                lowFreqAndStorageCache = isLowFreqAndStorage;
            }

            // Reached only when the frequency criteria hold. Example: 10 GB free of 100 GB gives
            // 10 < 12, so true; 15 GB free gives false.
            if (lowFreqAndStorageCache == null) {
                double availableBytes = (double) getAvailableBytes();
                double totalBytes = (double) getTotalBytes();
                isLowFreqAndStorage = availableBytes < totalBytes * 0.12;
                lowFreqAndStorageCache = isLowFreqAndStorage;
            }
            // Stores the timestamp and result so later launches on the same day reuse them without
            // probing the disk.
            cipStorageCenter.setLong("isLowFreqAndStorage_timestamp", nowTimeStamp);
            cipStorageCenter.setBoolean("isLowFreqAndStorage", isLowFreqAndStorage);
        }
        return lowFreqAndStorageCache;
    }

    /**
     * @return true: 开启存储敏感策略
     */
    public static boolean isFeatureEnabled() {
        return CIPSGlobal.config.isStorageSensitiveEnabled();
    }

    public static boolean isStorageSensitive() {
        // When the feature is disabled, the storage center is never opened. The flag is only read
        // here, and it defaults to false.
        if (featureEnabledCache == null) {
            featureEnabledCache = isFeatureEnabled();
        }

        if (!featureEnabledCache) {
            return false;
        }

        if (storageSensitiveCache != null) {
            return storageSensitiveCache;
        }

        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(CIPSGlobal.appContext, "mtplatform_cipsMetrics");
        storageSensitiveCache = cipStorageCenter.getBoolean("isStorageSensitive", false);
        return storageSensitiveCache;
    }

    /*
     * 按下发的活跃天数与存储比例阈值判定低频低存储用户
     */
    public static boolean isLowFreqAndStorageTrans() {
        if (lowFreqAndStorageTransCache != null) {
            return lowFreqAndStorageTransCache;
        }

        // A missing or disabled policy returns false without caching, so the config is consulted
        // again on the next call.
        TransPolicy transPolicy = CIPSGlobal.config.getTransPolicy();
        if (transPolicy == null || !transPolicy.enabled) {
            return false;
        }

        boolean isLowFreqAndStorage = false;

        CIPStorageCenter cipStorageCenter = CIPStorageCenter.instance(CIPSGlobal.appContext, "mtplatform_cipsMetrics");
        long nowTimeStamp = System.currentTimeMillis();
        long lastTimeStamp = cipStorageCenter.getLong("isLowFreqAndStorageTrans_timestamp", 0);
        // 同一天内（86400000 毫秒为一天）直接复用已保存的结果
        if (nowTimeStamp / 86400000L == lastTimeStamp / 86400000L) {
            return lowFreqAndStorageTransCache = cipStorageCenter.getBoolean("isLowFreqAndStorageTrans", false);
        } else {
            int activeDays = cipStorageCenter.getInteger("active_days", -1);
            // Missing active_days reads as -1, which is below any non-negative maxActiveDays, so
            // an unknown count still reaches the storage check. Unlike isLowFreqAndStorage,
            // neither first-use age nor frequency_timestamp is required. Example: maxActiveDays 5,
            // ratio 0.1, 8 GB free of 100 GB gives 8 < 10, so true.
            if (activeDays < transPolicy.maxActiveDays) {
                double availableBytes = (double) getAvailableBytes();
                double totalBytes = (double) getTotalBytes();
                isLowFreqAndStorage = availableBytes < totalBytes * transPolicy.ratio;
            }
            // False is cached and persisted too, including when the active-day limit is not met.
            lowFreqAndStorageTransCache = isLowFreqAndStorage;

            cipStorageCenter.setLong("isLowFreqAndStorageTrans_timestamp", nowTimeStamp);
            cipStorageCenter.setBoolean("isLowFreqAndStorageTrans", isLowFreqAndStorage);
        }

        return lowFreqAndStorageTransCache;
    }

    /**
     * 获取磁盘空间总字节数
     */
    public static long getTotalBytes() {
        // Each call builds a fresh StatFs on the data directory, so total and available bytes come
        // from separate snapshots.
        StatFs statf = new StatFs(Environment.getDataDirectory().getPath());
        return StatFsUtils.getTotalBytes(statf);
    }

    /**
     * 获取磁盘空间剩余字节数
     */
    public static long getAvailableBytes() {
        StatFs statf = new StatFs(Environment.getDataDirectory().getPath());
        return StatFsUtils.getAvailableBytes(statf);
    }

    /**
     * Config-supplied thresholds: enabled gates the check, maxActiveDays is an exclusive upper
     * bound on active days, and ratio is the free-space fraction of total bytes below which
     * storage counts as low.
     */
    public static class TransPolicy {
        boolean enabled;
        int maxActiveDays;
        double ratio;
    }
}
