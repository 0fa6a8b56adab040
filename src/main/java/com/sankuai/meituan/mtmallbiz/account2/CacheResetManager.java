/*
 * Resets per-user state in one call by clearing the UserCenter2 user first and then the
 * MerchantInfoManager cache.
 */
package com.sankuai.meituan.mtmallbiz.account2;

public class CacheResetManager {
    private static final LazySingleton<CacheResetManager> instanceHolder =
            new LazySingleton<CacheResetManager>() {
                @Override
                protected CacheResetManager newInstance() {
                    return new CacheResetManager();
                }
            };

    private CacheResetManager() {
    }

    public static CacheResetManager getInstance() {
        return instanceHolder.get();
    }

    public void clearCaches() {
        UserCenter2.getInstance().clearUser();
        MerchantInfoManager.getInstance().clearCache();
    }
}
