package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The type On line status change.
 */
@Keep
public class OnLineStatusChange {
    /**
     * 平台
     */
    @SerializedName("terminal")
    public String terminal;

    /**
     * 状态 2:离线
     */
    @SerializedName("status")
    public int status;

    /**
     * Check if needs to notify UI to change status
     *
     * @return the boolean
     */
    public boolean needChangeStatus() {
        // 仅 app 端才处理
        return "app".equals(terminal);
    }

    /**
     * Is offline boolean.
     *
     * @return the boolean
     */
    public boolean isOffline() {
        // 2离线
        return 2 == status;
    }
}
