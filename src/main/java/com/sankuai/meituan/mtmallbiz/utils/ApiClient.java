package com.sankuai.meituan.mtmallbiz.utils;

import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.mtnetwork.ApiClientCache;
import com.sankuai.mtnetwork.RetrofitServiceImpl;

/**
 * The merchant API client for callers that name no base URL of their own.
 */
public class ApiClient {

    public static RetrofitServiceImpl getInstance() {
        return ApiClientCache.getClient(AppContextHolder.getAppContext(), "thh", "https://api.mall.example");
    }
}
