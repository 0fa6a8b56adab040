/*
 * Response holder with an error, a status and a loose data map that is read through getValue.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

import java.io.Serializable;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class YodaResult implements Serializable{

    public YodaError error;

    public int status;

    public Map<String, Object> data;

    /**
     * The cast is unchecked, so a wrong T fails only where the caller uses the value; null data
     * gives null.
     */
    public <T> T getValue(String key) {
        if (data != null) {
            return (T) data.get(key);
        }
        return null;
    }

}
