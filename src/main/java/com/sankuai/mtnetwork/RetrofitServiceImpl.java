/*
 * Wraps one Retrofit instance bound to a base URL and implements MFlutterApiRetrofitService by
 * forwarding each call to a proxy that Retrofit generates from the same interface. The constructor
 * fixes the call factory, call adapter, converter and interceptor chain, so every Call returned
 * shares that setup. Instances come from create, which ApiClientCache calls once per baseUrl.
 */
package com.sankuai.mtnetwork;

import android.content.Context;

import com.google.gson.JsonObject;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.aa;
import com.sankuai.meituan.retrofit2.u;
import com.sankuai.meituan.trafficcontroller.TrafficInterceptor;

import java.util.List;
import java.util.Map;

/**
 * 基于retrofit的http请求实现
 *
 */
public class RetrofitServiceImpl implements MFlutterApiRetrofitService {

    /**
     * Built once in the constructor and never replaced afterwards.
     */
    private Retrofit retrofit;

    /**
     * Always makes a new instance; reusing clients per baseUrl is left to ApiClientCache.
     */
    public static RetrofitServiceImpl create(Context context, String baseUrl, List<u> interceptors) {
        return new RetrofitServiceImpl(context, baseUrl, interceptors);
    }


    /**
     * The call factory is resolved here, once. A factory set later in NetworkConfig does not reach
     * an already built client. Requests pass the traffic throttle first; a null or empty
     * interceptor list adds no more.
     */
    private RetrofitServiceImpl(Context context, String baseUrl, List<u> interceptors) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(HttpFactoryResolver.resolveHttpFactory(context.getApplicationContext()))
                .addCallAdapterFactory(com.sankuai.meituan.retrofit2.a.a.f.a())
                .addConverterFactory(com.sankuai.meituan.retrofit2.d.a.a_2.a())
                .addInterceptor(new TrafficInterceptor());
        if (!ListUtils.isEmpty(interceptors)) {
            builder.addInterceptors(interceptors);
        }
        this.retrofit = builder.build();
    }

    @Override
    public Call<JsonObject> getRequest(Map<String, String> headers, String url, Map<String, Object> params) {
        // retrofit.create builds a new proxy on every request; the returned Call is not executed
        // here, the caller runs it.
        MFlutterApiRetrofitService apiService = retrofit.create(MFlutterApiRetrofitService.class);
        return apiService.getRequest(headers, url, params);
    }

    @Override
    public Call<JsonObject> postJsonRequest(Map<String, String> headers, String url, Map<String, Object> params, Map<String, Object> body) {
        MFlutterApiRetrofitService apiService = retrofit.create(MFlutterApiRetrofitService.class);
        return apiService.postJsonRequest(headers, url, params, body);
    }

    @Override
    public Call<JsonObject> postFormRequest(Map<String, String> headers, String url, Map<String, Object> params, Map<String, Object> body) {
        MFlutterApiRetrofitService apiService = retrofit.create(MFlutterApiRetrofitService.class);
        return apiService.postFormRequest(headers, url, params, body);
    }

    @Override
    public Call<JsonObject> uploadFileRequest(Map<String, String> headers, String url,
                                              Map<String, Object> params, Map<String, RequestBody> body,
                                              List<aa.b> uploadFiles) {
        // body must already hold RequestBody parts; NetworkRequestHandler builds them with
        // MultipartUtils.createPartMap before calling this.
        MFlutterApiRetrofitService apiService = retrofit.create(MFlutterApiRetrofitService.class);
        return apiService.uploadFileRequest(headers, url, params, body, uploadFiles);
    }

}
