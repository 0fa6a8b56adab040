// Stand-in for the upgrade SDK's check callback (outside code, not served by any registry).
package com.meituan.android.upgrade;

import com.meituan.android.uptodate.model.VersionInfo;

public interface a_2 {
    void a(VersionInfo versionInfo, boolean isShowNonWifiToast);

    void a(d exception);
}
