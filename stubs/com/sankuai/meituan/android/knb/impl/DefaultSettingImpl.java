// Stand-in for the web container SDK's default setting (outside code, not served by any registry).
package com.sankuai.meituan.android.knb.impl;

import com.sankuai.meituan.android.knb.KNBWebManager;

public class DefaultSettingImpl implements KNBWebManager.ISetting {
    @Override
    public String getUserAgent(String base, String appName, int appVersion) {
        return base + " KNB/1.0 " + appName + "/" + appVersion;
    }
}
