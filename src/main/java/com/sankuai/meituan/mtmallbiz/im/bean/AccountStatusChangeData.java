package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The type Account status change data.
 */
@Keep
public class AccountStatusChangeData {
    /**
     * 账户状态
     */
    @SerializedName("status")
    public int status;

    /**
     * 展示给商家的文案
     */
    @SerializedName("desc")
    public String desc;

    /**
     * Check if needs to notify App to logout user
     *
     * @return the boolean
     */
    public boolean needLogout() {
        // Only status 2 asks for logout; any other value, including 0 when the field is absent
        // after Gson parsing, keeps the user signed in.
        return 2 == status;
    }

    /**
     * 展示给商家的文案
     *
     * @return desc text
     */
    public String getDesc() {
        return TextUtils.isEmpty(desc) ? "" : desc;
    }
}
