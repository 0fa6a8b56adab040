/*
 * Serialises any object to a JSON string with the Gson obtained from GsonHolder.INSTANCE.
 */
package com.meituan.epassport.base.util;

import com.meituan.epassport.base.network.GsonHolder;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GsonHolder.INSTANCE.getGson().toJson(value);
    }
}
