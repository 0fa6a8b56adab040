// Stand-in for the keep-alive SDK's config (outside code, not served by any registry).
package com.sankuai.meituan.keepalive;

public class KeepAliveConfig {
    private final String spName;

    public KeepAliveConfig(String spName) {
        this.spName = spName;
    }

    /** The SharedPreferences file the SDK keeps its action times in. */
    public String getSpName() {
        return spName;
    }
}
