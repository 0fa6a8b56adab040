/*
 * Builds the request for the map SDK's remote "config" endpoint and returns it as a Call that has
 * not yet run. config() first writes the identity query values into the caller's own map (key,
 * uuid, sig and timestamp), then builds the X-Identity headers from that map and from
 * IdentityPreferences. It then hands both maps to one CommonApi proxy that RetrofitService creates
 * when the class loads. The order matters: addHeaders reads the key that preInject may have just
 * put in.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.meituan.mapsdk.mapcore.network.RetrofitService;
import com.sankuai.meituan.mapsdk.mapcore.preference.IdentityPreferences;
import com.sankuai.meituan.mapsdk.mapcore.utils.AppKeyUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置信息获取管理类
 */

public class CommonManager {

    public static final String KEY = "key";
    public static final String UUID = "uuid";
    public static final String SIG = "sig";
    public static final String TIMESTAMP = "timestamp";
    public static final String IDENTITY_CLIENT = "X-Identity-Client";
    public static final String IDENTITY_USER = "X-Identity-User";
    public static final String IDENTITY_DEVICE = "X-Identity-Device";
    public static final String IDENTITY_REQUEST = "X-Identity-Request";

    /**
     * Created once, when the class is initialised, and shared by every config() call.
     */
    private static final CommonApi SEARCH_API = RetrofitService.INSTANCE.create(CommonApi.class);

    /**
     * The protected constructor allows subclasses, although every method here is static.
     */
    protected CommonManager() {

    }

    public static Call<BaseBean<Config>> config(@NonNull Context context, @NonNull Map<String, String> params) {
        // This changes the passed map itself, so a map the caller reuses keeps the values injected
        // on an earlier call.
        preInject(context, params);
        Map headers = addHeaders(context, params);
        // Query values go into the URL query string and the header map goes into the request
        // headers of the same call.
        return SEARCH_API.config(params, headers);
    }

    protected static void preInject(@NonNull Context context, @NonNull Map<String, String> params) {
        IdentityPreferences identityPreferences = IdentityPreferences.getInstance(context);
        // A caller's key, even an empty string, is kept, and only a missing key is filled with the
        // app key.
        if (!params.containsKey(KEY)) {
            params.put(KEY, AppKeyUtils.getAppKey(context));
        }
        params.put(UUID, identityPreferences.getUuid());
        params.put(SIG, identityPreferences.getSig());
        // This is decimal milliseconds, while the header below uses hexadecimal and its own clock
        // read, so the two values can differ.
        params.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * The params map may be null here, and then the client header falls back to the app key.
     */
    protected static Map addHeaders(@NonNull Context context, Map<String, String> params) {
        String key = null;
        if (params != null && params.containsKey(KEY)) {
            key = params.get(KEY);
        }
        Map headers = new HashMap<>();
        IdentityPreferences identityPreferences = IdentityPreferences.getInstance(context);
        // Example: with params {key: ""}, preInject keeps the empty key, and this branch still
        // sends the app key as X-Identity-Client.
        if (TextUtils.isEmpty(key)) {
            headers.put(IDENTITY_CLIENT, AppKeyUtils.getAppKey(context));
        } else {
            headers.put(IDENTITY_CLIENT, key);
        }
        headers.put(IDENTITY_USER, identityPreferences.getUser());
        headers.put(IDENTITY_DEVICE, identityPreferences.getDevice());
        // The time in milliseconds is written as lowercase hexadecimal, so 255 would become "ff".
        headers.put(IDENTITY_REQUEST, Long.toHexString(System.currentTimeMillis()));
        return headers;
    }

    /**
     * Both methods target the relative path "config" under the Retrofit base URL, and they differ
     * only in whether headers are passed.
     */
    interface CommonApi {
        @GET("config")
        Call<BaseBean<Config>> config(@QueryMap Map<String, String> params);

        @GET("config")
        Call<BaseBean<Config>> config(@QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);
    }
}
