package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * What an e-licence check (error 2029) sends along: the mini program to open and the sequence that
 * names the authorisation.
 */
@Keep
public class ElicenseQrCode implements Serializable {
    private String miniProgramId;
    private String qrCodeStr;
    private String sequence;

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public String getQrCodeStr() {
        return qrCodeStr;
    }

    public String getSequence() {
        return sequence;
    }
}
