package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import com.meituan.epassport.base.network.model.TokenBaseModel;

@Keep
public class NormalResponse extends TokenBaseModel implements Serializable {
    /**
     * Without setters, result stays null and isExist false when not filled in.
     */
    private String result;
    private boolean isExist;

    public String getResult() {
        return result;
    }

    public boolean isExist() {
        return isExist;
    }
}
