package com.meituan.epassport.manage.forgot.model;

import android.support.annotation.Keep;

/**
 * Answer of the account info request.
 */
@Keep
public class BizAccountInfo {
    private BizInfoResult bizAccount;

    public BizInfoResult getBizAccount() {
        return bizAccount;
    }
}
