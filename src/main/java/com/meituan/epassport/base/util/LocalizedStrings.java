package com.meituan.epassport.base.util;

import android.content.Context;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.horn.HornConfig;

import java.util.Map;

/**
 * Texts that may be replaced: the remote config's text for the key first, then a string resource of
 * the app named like the key, then the SDK's own text.
 */
public final class LocalizedStrings {
    private LocalizedStrings() {
    }

    public static String get(String key, String fallback) {
        String remote = HornConfig.getText(key);
        if (remote != null) {
            return remote;
        }
        Context context = EPassportSdkManager.getContext();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? fallback : context.getString(id);
    }

    /**
     * A replaced text fills its {name} places from params; the fallback comes already filled.
     */
    public static String get(String key, Map<String, Object> params, String fallback) {
        String text = get(key, null);
        if (text == null) {
            return fallback;
        }
        for (Map.Entry<String, Object> param : params.entrySet()) {
            text = text.replace("{" + param.getKey() + "}", String.valueOf(param.getValue()));
        }
        return text;
    }
}
