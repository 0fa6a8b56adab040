/*
 * Builds URLs for the app: it appends query parameters, adds a set of session and device
 * parameters, puts a swim-lane prefix on the host, picks the commodity detail page address from a
 * network setting, and wraps a web address in an in-app router URI. The methods are static and
 * keep no state. appendCommonParams reads its values from shared singletons and then passes them
 * through appendParams.
 */
package com.sankuai.meituan.mtmallbiz.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.AppEnv.AppVersion;
import com.sankuai.meituan.mtmallbiz.AppEnv.DeviceInfo;
import com.sankuai.meituan.mtmallbiz.AppEnv.NetworkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {

    /**
     * 在URL里追加参数
     */
    public static String appendParams(String urlString, Map<String, String> param){
        // 先解码再解析
        String url = Uri.decode(urlString);
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // Entries are appended in the map's iteration order, and a key already in the query is
        // added again rather than replaced; a null param map throws here.
        Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * 在URL追加通用参数
     */
    public static String appendCommonParams(String url) {
        // Empty or null values are left out, while os is always added; because a HashMap is used,
        // the order of the added parameters is not fixed.
        HashMap<String, String> paramMap = new HashMap<>();
        String token = UserCenter2.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            paramMap.put("token", token);
        }
        String poiId = MerchantInfoManager.getInstance().getMerchantId();
        if (!TextUtils.isEmpty(poiId)) {
            paramMap.put("poiId", poiId);
        }
        String version = AppVersion.getVersionName();
        if (!TextUtils.isEmpty(version)) {
            paramMap.put("version", version);
        }
        String os = "Android";
        paramMap.put("os", os);
        String uuid = DeviceInfo.getSessionId();
        if (!TextUtils.isEmpty(uuid)) {
            paramMap.put("uuid", uuid);
        }
        String finalUrl = appendParams(url, paramMap);
        return finalUrl;
    }

    /**
     * 为URL追加目标环境的HOST
     */
    public static String appendEnvHost(String url) {
        // Network env values 4 and 3 return the URL untouched; any other value rebuilds the host.
        if(DevConfig.getInstance().getNetworkEnv() == 4 || 3 == DevConfig.getInstance().getNetworkEnv()){
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder b = uri.buildUpon();
        String host = "";
        if(TextUtils.isEmpty(DevConfig.getInstance().getSwimLane())){
            host = "";
        }else{
            // Example: swim lane "abc" and host "api.example" give "abc-sl-api.example"; with no
            // swim lane the host is set back unchanged.
            host = DevConfig.getInstance().getSwimLane() + "-sl-";
        }
        host += uri.getHost();
        b.authority(host);
        return b.build().toString();
    }

    /**
     * 构建商品详情URL，跟环境强相关
     */
    public static String buildCommodityDetailUrl(String spuId,String poiId){
        String sdk_url = "?spuId=" + spuId + "&poiId=" +poiId+ "&g_source=3561";
        String push_url = "https://shop.example/mall/pages/commodityDetail/index";
        // A thread count of 1 picks the test host and 3 the staging host; any other value keeps
        // the default base, and spuId and poiId are concatenated as given.
        if (NetworkConfig.getThreadCount() == 1) {
            push_url = "http://shop-test.example/all/mall/pages/commodityDetail/index";
        }else if(NetworkConfig.getThreadCount() == 3){
            push_url = "https://shop-staging.example/all/mall/pages/commodityDetail/index";
        }
        return push_url.concat(sdk_url);
    }

    /**
     * Wraps a web address in the router URI of the web container.
     */
    public static String toRouterUrl(String url) {
        // appendQueryParameter encodes the address, so its own query and '&' characters stay
        // inside the single url parameter.
        return Uri.parse("meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/web").buildUpon()
                .appendQueryParameter("url", url).build().toString();
    }
}
