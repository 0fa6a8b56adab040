// Stand-in for the native QR library's result (outside code, not served by any registry).
package com.sankuai.android.qrcode;

public class MTQRData {

    private final String result;

    MTQRData(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
