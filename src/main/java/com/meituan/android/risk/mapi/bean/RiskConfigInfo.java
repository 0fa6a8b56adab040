package com.meituan.android.risk.mapi.bean;

import java.util.List;

/**
 * The risk config: which hosts and URLs get risk parameters, and whether the service is on per channel.
 */
public class RiskConfigInfo {
    public List<String> white_host;
    public List<String> black_host;
    public List<String> black_url;
    public Available available;

    public static class Available {
        public boolean mt = true;
        public boolean mapi = true;
    }
}
