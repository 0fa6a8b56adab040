/*
 * Carries a session transfer notice, which Gson fills from the JSON keys named in the
 * SerializedName annotations. It holds the target account id and name, a customer user id, a text
 * hint and pubId, and toString prints every field for logging.
 */
package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The type Session transfer msg.
 */
@Keep
public class SessionTransferMsg {
    /**
     * Numeric fields keep their default of 0 when the JSON key is absent.
     */
    @SerializedName("pubId")
    public long pubId;

    /**
     * 转入账号AccountId
     */
    @SerializedName("toAccountId")
    public long toAccountId;

    /**
     * 转入账号name
     */
    @SerializedName("toAccountName")
    public String toAccountName;

    /**
     * 转出用户dxuid
     */
    @SerializedName("cUserDxUid")
    public long cUserDxUid;

    /**
     * 提示
     */
    @SerializedName("desc")
    public String desc;

    @Override
    public String toString() {
        return "SessionTransferMsg{" +
                "pubId=" + pubId +
                ", toAccountId=" + toAccountId +
                ", toAccountName='" + toAccountName + '\'' +
                ", cUserDxUid=" + cUserDxUid +
                ", desc='" + desc + '\'' +
                '}';
    }
}
