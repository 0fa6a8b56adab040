// Stand-in for the security SDK's Retrofit-fork signing interceptor (outside code, not served by any registry).
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import com.meituan.android.common.mtguard.MTGuard;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.Map;

public class MtRetrofitInterceptor implements Interceptor {

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        Map<String, String> signature = MTGuard.requestSignatureForBabelV4(request.method(), request.url(),
                request.header("User-Agent"), request.header("Content-Encoding"),
                body == null ? null : body.contentType(), body == null ? new byte[0] : RequestBody.bytes(body));
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> e : signature.entrySet()) {
            builder.addHeader(e.getKey(), e.getValue());
        }
        return chain.proceed(builder.build());
    }
}
