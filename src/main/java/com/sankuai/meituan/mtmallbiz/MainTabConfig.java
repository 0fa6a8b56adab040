/*
 * Fixed-order tab keys; Arrays.asList gives a fixed-size list, so add or remove throws.
 */
package com.sankuai.meituan.mtmallbiz;

import java.util.Arrays;
import java.util.List;

public class MainTabConfig {
    
    public static class TabKeys {

        public static final List<String> tabs = Arrays.asList(
                "home",
                "message",
                "dataCenter",
                "mine"
        );
    }
}
