package com.meituan.passport.utils;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * Web-page helpers of the passport screens.
 */
public class Utils {

    /**
     * The page address with the parameters added to its query.
     */
    public static Uri buildUri(Context context, String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    /**
     * The query parameter of a container address that carries the page address.
     */
    public static String getH5UrlParameterName() {
        return "url";
    }
}
