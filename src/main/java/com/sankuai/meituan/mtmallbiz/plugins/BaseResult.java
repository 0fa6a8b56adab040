/*
 * Wraps a plugin reply in a JSON envelope with code, msg and data: code 0 with an empty msg for
 * success, and code 1 with the message and an empty-string data for errors.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.support.annotation.Keep;

import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;

@Keep
public class BaseResult {
    public int code;
    public String msg;
    public Object data;

    /**
     * Private, so results can only be built through the two factory methods below.
     */
    private BaseResult(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static String createSuccess(Object data) {
        return JsonUtils.toJson(new BaseResult(0, "", data));
    }

    public static String createError(String erroMsg) {
        return JsonUtils.toJson(new BaseResult(1, erroMsg, ""));
    }
}
