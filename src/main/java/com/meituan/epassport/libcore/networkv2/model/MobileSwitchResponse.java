package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import com.meituan.epassport.base.network.model.TokenBaseModel;

import java.util.List;

/**
 * Answer of a mobile login: a token, or (error 1046) the accounts of the phone to choose from.
 */
@Keep
public class MobileSwitchResponse extends TokenBaseModel {
    private List<NeedAcctSwitch> needAcctSwitch;

    public List<NeedAcctSwitch> getNeedAcctSwitch() {
        return needAcctSwitch;
    }
}
