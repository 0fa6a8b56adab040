/*
 * Response envelope of code, message and payload; code 0 means success.
 */
package com.sankuai.meituan.mtmallbiz.net;

import android.support.annotation.Keep;

@Keep
public class BaseResult<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
