// Stand-in for the security SDK's okhttp3 signing interceptor (outside code, not served by any registry).
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import com.meituan.android.common.mtguard.MTGuard;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class Ok3CandyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Buffer body = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(body);
        }
        Map<String, String> signature = MTGuard.requestSignatureForBabelV4(request.method(), request.url().toString(),
                request.header("User-Agent"), request.header("Content-Encoding"),
                request.body() == null || request.body().contentType() == null ? null
                        : request.body().contentType().toString(), body.readByteArray());
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> e : signature.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return chain.proceed(builder.build());
    }
}
