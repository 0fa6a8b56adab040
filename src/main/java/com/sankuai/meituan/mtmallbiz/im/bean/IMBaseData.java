/*
 * Generic envelope where the type string labels the payload and the data field holds it as T.
 */
package com.sankuai.meituan.mtmallbiz.im.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class IMBaseData<T> {
    @SerializedName("type")
    public String type;

    @SerializedName("data")
    public T data;
}
