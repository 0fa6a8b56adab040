/*
 * Converts objects to and from JSON strings with Gson, using the Type given at construction to
 * rebuild values on read.
 */
package com.meituan.metrics.traffic;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.meituan.android.cipstorage.StringSerializer;
import com.meituan.android.common.metricx.util.MetricxLogger;

import java.lang.reflect.Type;

public class TrafficSerializer implements StringSerializer {

    private Gson gson = new Gson();

    /**
     * Gson target type for reads, which may carry generic parameters that a plain Class cannot.
     */
    private final Type type;

    public TrafficSerializer(Type type) {
        this.type = type;
    }

    @Override
    @Nullable
    public Object deserializeFromString(String str) {
        Object ret = null;
        // Bad input is logged and yields null instead of an exception.
        try {
            ret = gson.fromJson(str, type);
        } catch (Throwable throwable) {
            MetricxLogger.getInstance().error("TrafficSerializer", throwable);
        }

        return ret;
    }

    @Nullable
    @Override
    public String serializeAsString(Object obj) {
        // Unlike reads, errors from Gson here are not caught.
        return gson.toJson(obj);
    }
}
