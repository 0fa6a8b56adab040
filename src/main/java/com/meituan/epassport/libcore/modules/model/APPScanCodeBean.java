package com.meituan.epassport.libcore.modules.model;

import android.support.annotation.Keep;

/**
 * What a scan-login QR code holds: the ids of the waiting login session.
 */
@Keep
public class APPScanCodeBean {
    private String uniqueId;
    private String uuid;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUuid() {
        return uuid;
    }
}
