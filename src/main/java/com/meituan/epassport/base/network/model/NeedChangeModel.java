/*
 * Follow-up flags of a login answer: whether the user must change the password or bind a phone
 * before going on; both stay false when the answer omits them.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class NeedChangeModel implements Serializable {
    private boolean needChangePassword;
    private boolean needBindMobile;

    public boolean isNeedChangePassword() {
        return needChangePassword;
    }

    public void setNeedChangePassword(boolean needChangePassword) {
        this.needChangePassword = needChangePassword;
    }

    public boolean isNeedBindMobile() {
        return needBindMobile;
    }
}
