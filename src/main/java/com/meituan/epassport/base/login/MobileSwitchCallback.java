package com.meituan.epassport.base.login;

import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * Login finished with the account picked in the mobile switch.
 */
public interface MobileSwitchCallback {
    boolean onSwitchSuccess(TokenBaseModel token);
}
