/*
 * Base for request objects that collect FieldWrapper-backed parameters and turn them into a map
 * for sending. buildParams checks isValid, copies the non-null map parameters, and then lets a
 * subclass add its own through addRequestParams. release clears every stored wrapper and then
 * calls releaseValues so subclasses can clear their own fields. Parameters added with addParam are
 * read by findParam, and buildParams itself does not copy them.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.meituan.passport.field.FieldWrapper;
import com.meituan.passport.pojo.KeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ParamRequest {

    List<KeyValue> pendingParams;

    List<KeyValue> extraParams;

    List<KeyValue> mapParams;

    public boolean isValid() {
        return true;
    }

    /**
     * Linear search that returns the first match, so with duplicate keys the value added earliest
     * wins; null when there is no match.
     */
    public final FieldWrapper<String> findParam(@NonNull String key) {
        if (pendingParams != null) {
            for (KeyValue keyValue : pendingParams) {
                if (TextUtils.equals(key, keyValue.key)) {
                    return keyValue.value;
                }
            }
        }
        return null;
    }

    /**
     * Empty keys and null values are dropped without notice rather than stored.
     */
    public final void addParam(String key, FieldWrapper<String> value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (pendingParams == null) {
                pendingParams = new ArrayList<>();
            }
            pendingParams.add(new KeyValue(key, value));
        }
    }

    public final void addMapParam(String key, FieldWrapper<String> value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (mapParams == null) {
                mapParams = new ArrayList<>();
            }
            mapParams.add(new KeyValue(key, value));
        }
    }

    // returns null when the request is not valid
    public final Map<String, Object> buildParams() {
        if (isValid()) {
            Map<String, Object> params = new HashMap<>();

            if (mapParams != null) {
                for (KeyValue kv : mapParams) {
                    // A later entry with the same key overwrites an earlier one, and an entry
                    // whose wrapper currently holds null is left out.
                    putIfNotNull(params, kv.key, kv.value.get());
                }
            }

            // Subclass parameters go in after the map parameters, so on a key clash the subclass
            // value wins.
            addRequestParams(params);
            return params;
        }
        return null;
    }

    public final FieldWrapper<String> getParamValue(String key) {
        // Rebuilds the whole map on every call, so addRequestParams runs again. Only a String
        // value is returned, wrapped anew; a missing or non-String value gives null.
        Map<String, Object> params = buildParams();
        Object value = null;

        if (params != null && !params.isEmpty()) {
            value = params.get(key);
        }

        if (value instanceof String) {
            return FieldWrapper.of((String) value);
        }

        return null;
    }

    protected void addRequestParams(Map<String, Object> params) {
    }

    protected final void putIfNotNull(Map<String, Object> params, String key, Object value) {
        if (params != null && value != null) {
            params.put(key, value);
        }
    }

    public final void release() {
        if (pendingParams != null) {
            for (KeyValue kv : pendingParams) {
                kv.value.clear();
            }
        }

        if (extraParams != null) {
            for (KeyValue kv : extraParams) {
                kv.value.clear();
            }
        }

        if (mapParams != null) {
            for (KeyValue kv : mapParams) {
                kv.value.clear();
            }
        }

        releaseValues();
    }

    protected void releaseValues() {
    }
}
