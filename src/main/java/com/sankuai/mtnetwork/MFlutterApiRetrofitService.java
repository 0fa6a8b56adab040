/*
 * Retrofit service interface whose four methods each take the request URL through @Url plus header
 * and query maps, and return the response body as a Gson JsonObject. RetrofitServiceImpl
 * implements it by forwarding to a Retrofit-generated proxy of this same interface, and
 * NetworkRequestHandler picks the method from its method string.
 */
package com.sankuai.mtnetwork;

import com.google.gson.JsonObject;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.aa;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.PartMap;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.List;
import java.util.Map;

/**
 * http 请求服务类
 *
 */
public interface MFlutterApiRetrofitService {

    @GET
    Call<JsonObject> getRequest(@HeaderMap Map<String, String> headers,
                                @Url String url,
                                @QueryMap Map<String, Object> params);

    /**
     * Sends body as the request body through the converter factory set in RetrofitServiceImpl;
     * NetworkRequestHandler uses this for POST_JSON and for a POST whose contentType is not form.
     */
    @POST
    Call<JsonObject> postJsonRequest(@HeaderMap Map<String, String> headers,
                                     @Url String url,
                                     @QueryMap Map<String, Object> params,
                                     @Body Map<String, Object> body);

    /**
     * Form-encoded variant in which each body entry becomes a form field; it is chosen only when
     * the Flutter call has method POST and contentType "form", compared case-insensitively.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> postFormRequest(@HeaderMap Map<String, String> headers,
                                     @Url String url,
                                     @QueryMap Map<String, Object> params,
                                     @FieldMap Map<String, Object> body);

    @Multipart
    @POST
    Call<JsonObject> uploadFileRequest(@HeaderMap Map<String, String> headers,
                                       @Url String url,
                                       @QueryMap Map<String, Object> params,
                                       @PartMap Map<String, RequestBody> body,
                                       @Part List<aa.b> uploadFiles);

}
