// Stand-in for the web container SDK's service registry (outside code, not served by any registry).
package com.sankuai.titans.protocol.utils;

import com.sankuai.titans.adapter.base.TitansServiceManager;

public class ServiceManagerUtil {
    private static TitansServiceManager titansService;

    public static void setTitansService(TitansServiceManager service) {
        titansService = service;
    }

    public static TitansServiceManager getTitansService() {
        return titansService;
    }
}
