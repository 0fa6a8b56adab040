/*
 * Lazily builds one Retrofit client for the OneId base URL and forwards post, put and IP requests
 * to its ReportApiRetrofitService. The call factory is read only in the constructor, so
 * setCallFactory must run before the first getInstance to take effect. release clears both the
 * factory and the instance, so the next getInstance builds a fresh client.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.meituan.android.common.unionid.oneid.OneIdConstants;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.h.a_2;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.Map;

public class SharkApiRetrofit {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SharkApiRetrofit sInstance = null;
    // 外部注入的实例工厂
    private static a_2.a_3 externalFactory;
    private Retrofit retrofit;
    public ReportApiRetrofitService service;

    public static SharkApiRetrofit getInstance() {
        if (sInstance == null) {
            synchronized (NewStatisticsApiRetrofit.class) {
                if (sInstance == null) {
                    sInstance = new SharkApiRetrofit();
                }
            }
        }
        return sInstance;
    }

    private SharkApiRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(OneIdConstants.ONE_ID_BASE_URL);
        // Without an injected factory, the builder picks its call factory by the string key below
        // instead.
        if (externalFactory != null) {
            builder.callFactory(externalFactory);
        } else {
            builder.callFactory("defaultnvnetwork");
        }
        retrofit = builder.build();
        service = retrofit.create(ReportApiRetrofitService.class);
    }

    /**
     * These annotations are not read here; the arguments pass straight to the service interface,
     * whose declarations do the mapping.
     */
    public Call<ResponseBody> postData(@Url String ignoreUrl, @Body RequestBody jsonBody, String unionid, String oneId,
            String fp, String uuid) {
        return service.postData(ignoreUrl, jsonBody, unionid, oneId, fp, uuid);
    }

    public Call<ResponseBody> putData(@Url String ignoreUrl, @Body RequestBody jsonBody, String unionid, String oneId,
            String fp, String uuid, Map<String, String> header) {
        return service.putData(ignoreUrl, jsonBody, unionid, oneId, fp, uuid, header);
    }

    public Call<ResponseBody> postIp(@Url String url, @Body RequestBody jsonBody) {
        return service.postIp(url, jsonBody);
    }

    public static void setCallFactory(a_2.a_3 externalFactory) {
        SharkApiRetrofit.externalFactory = externalFactory;
    }

    /**
     * Callers still holding the old instance keep using the old client.
     */
    public static void release() {
        externalFactory = null;
        sInstance = null;
    }
}
