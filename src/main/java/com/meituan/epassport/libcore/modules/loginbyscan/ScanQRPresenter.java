package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.base.BasePresenter;

public interface ScanQRPresenter extends BasePresenter {
    /** Reports the scanned login session to the sign-in service as seen by this account. */
    void appScan(String token, String uniqueId, String uuid);

    void handleInvalidQrCode(String text);
}
