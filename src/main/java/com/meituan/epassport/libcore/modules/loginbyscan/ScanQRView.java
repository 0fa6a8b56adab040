/*
 * Callbacks of the QR scan screen: a rejected code's text, and whether reporting the scan worked.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import com.meituan.epassport.base.ui.BaseView;

public interface ScanQRView extends BaseView {
    void invalidQrCode(String msg);

    void appScanSuccess();

    void appScanFail(Throwable e);
}
