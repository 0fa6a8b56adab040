/*
 * Holds a risk-check reply; verification is required only when code is 406 and message is
 * non-empty.
 */
package com.meituan.android.risk.mapi.bean;

import android.text.TextUtils;

public class RiskCheckResult {
    public int code = -1;
    public String message = null;
    public int status;

    public boolean isVerificationRequired() {
        return this.code == 406 && !TextUtils.isEmpty(this.message);
    }
}
