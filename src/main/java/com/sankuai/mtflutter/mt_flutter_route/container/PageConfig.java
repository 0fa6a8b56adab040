/*
 * An immutable description of a route page, read from an Intent, a Bundle or a URL. Every path
 * ends in fromBundle, which reads fixed keys. fromIntent merges the intent's extras with fields
 * parsed from its Uri query, and fromUrl parses a query and then adds requestCode and data. toMap
 * gives the same fields as a map.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PageConfig {

    public final String pageName;
    public final String channel;
    public final boolean transparent;
    public final Map<String, String> params;
    public final Serializable data;
    public final int requestCode;

    private PageConfig(String pageName,
                       String channel,
                       boolean transparent,
                       Map<String, String> params,
                       Serializable data,
                       int requestCode) {
        this.pageName = pageName;
        this.channel = channel;
        this.transparent = transparent;
        this.params = params;
        this.data = data;
        this.requestCode = requestCode;
    }

    /**
     * The Uri fields are added after the extras, so the Uri wins on shared keys. For example,
     * extra mtf_page=A with ?mtf_page=B gives pageName B. This returns null only when the intent
     * has neither extras nor data.
     */
    public static PageConfig fromIntent(@NonNull Intent intent) {
        Intent queryIntent = new Intent();
        if (intent.getExtras() != null) {
            queryIntent.putExtras(intent.getExtras());
        }
        if (intent.getData() != null) {
            queryIntent.putExtras(uriToBundle(intent.getData()));
        }
        if (queryIntent.getExtras() == null) {
            return null;
        }
        return fromBundle(queryIntent.getExtras());
    }

    public static PageConfig fromBundle(@NonNull Bundle bundle) {
        String pageName = bundle.getString("mtf_page");
        String channel = bundle.getString("mtf_channel");
        // 默认的 opacue 是 true, 也就是透明度为普通的 1，因此响应 transparent 取反
        boolean transparent = !bundle.getBoolean("mtf_opaque", true);
        // Holds every query parameter collected by uriToBundle, including the mtf_ keys
        // themselves.
        Map<String, String> params = (Map<String, String>) bundle.getSerializable("mtf_page_param");
        Serializable data = bundle.getSerializable("data");
        // Defaults to -1 when "requestCode" is absent.
        int requestCode = bundle.getInt("requestCode", -1);
        return new PageConfig(pageName, channel, transparent, params, data, requestCode);
    }

    public static PageConfig fromUrl(int requestCode, String url, Serializable data) {
        Bundle bundle = uriToBundle(Uri.parse(url));
        bundle.putInt("requestCode", requestCode);
        bundle.putSerializable("data", data);
        return fromBundle(bundle);
    }

    static Bundle uriToBundle(@NonNull Uri uri) {
        Bundle bundle = new Bundle();
        HashMap<String, String> queries = new HashMap<>();
        Set<String> queryParams = uri.getQueryParameterNames();
        // For a repeated key, getQueryParameter returns only the first value.
        for (String query : queryParams) {
            queries.put(query, uri.getQueryParameter(query));

            if (TextUtils.equals(query, "mtf_page")) {
                bundle.putString("mtf_page", uri.getQueryParameter(query));
            } else if (TextUtils.equals(query, "mtf_opaque")) {
                String value = uri.getQueryParameter(query);
                // Only "0" and "false" mean not opaque; any other value, including an empty one,
                // means opaque. For example, ?mtf_opaque=no stays opaque.
                bundle.putBoolean("mtf_opaque",
                        !(TextUtils.equals(value, "0") || TextUtils.equals(value, "false"))
                );
            } else if (TextUtils.equals(query, "mtf_channel")) {
                bundle.putString("mtf_channel", uri.getQueryParameter(query));
            }
        }
        // Always written, as an empty map when the URI has no query, so params is non-null for
        // every Uri-based config.
        bundle.putSerializable("mtf_page_param", queries);
        return bundle;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("name", pageName);
        result.put("params", params);
        result.put("channel", channel);
        result.put("requestCode", requestCode);
        // data is left out when null, while every other key is put even if its value is null.
        if (data != null) result.put("data", data);
        return result;
    }
}
