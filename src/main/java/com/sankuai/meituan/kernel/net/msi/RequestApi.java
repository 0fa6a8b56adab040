/*
 * Extends the base request API with shared constants for the UTF-8 charset and the JSON media
 * type, a paused flag that starts false, a concurrent map of calls whose responses are
 * ResponseBody, and an interceptor list that starts empty.
 */
package com.sankuai.meituan.kernel.net.msi;

import com.meituan.msi.annotations.MsiNewApi;
import com.meituan.network.request.BaseRequestApi;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.MediaType;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MsiNewApi
public class RequestApi extends BaseRequestApi {

    private static final Charset charset = StandardCharsets.UTF_8;
    private static final MediaType jsonMediaType = MediaType.parse("application/json");
    private boolean paused = false;
    /**
     * ConcurrentHashMap rejects null keys and values, so a call can't be stored under a null key.
     */
    private final Map<String, Call<ResponseBody>> calls = new ConcurrentHashMap<>();

    private List<Interceptor> interceptors = new ArrayList<>();
}
