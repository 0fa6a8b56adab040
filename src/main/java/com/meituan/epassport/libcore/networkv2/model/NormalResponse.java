/*
 * Common result payload for the SMS, voice-code, binding, WeChat, name-change and phone-change
 * requests in EPassportNewApi. It adds a result string, an existence flag, a request code and a
 * QR-code record to the inherited token fields.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import com.meituan.epassport.base.network.model.ElicenseQrCode;
import com.meituan.epassport.base.network.model.TokenBaseModel;

@Keep
public class NormalResponse extends TokenBaseModel implements Serializable {
    private String result;
    /**
     * Read through isExist(), a boolean getter without the get prefix.
     */
    private boolean isExist;
    private String requestCode;
    private ElicenseQrCode elicenseQrCode;

    public String getResult() {
        return result;
    }

    public boolean isExist() {
        return isExist;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public ElicenseQrCode getElicenseQrCode() {
        return elicenseQrCode;
    }
}
