// Stand-in for the traffic-controller SDK's throttling strategy (outside code, not served by any registry):
// URL prefixes allowed at most maxCount requests per periodMillis.
package com.sankuai.meituan.trafficcontroller.bean;

import java.util.List;

public class TrafficStrategy {
    public List<String> urls;
    public int maxCount;
    public long periodMillis;
}
