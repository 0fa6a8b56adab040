/*
 * Encodes form values as UTF-8 URL text when post maps are built, and decodes them when a map is
 * read back, as MobileInfoNew does with a failed attempt's map.
 */
package com.meituan.epassport.base.login.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The login endpoints take already-encoded form fields (FieldMap encoded = true).
 */
final class FormParams {
    private FormParams() {
    }

    /**
     * A null value is stored as an empty string, so a later get for that key returns "" rather
     * than null.
     */
    static void put(Map<String, String> map, String key, String value) {
        try {
            map.put(key, URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String get(Map<?, ?> map, String key) {
        Object value = map.get(key);
        try {
            return value == null ? null : URLDecoder.decode(value.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
