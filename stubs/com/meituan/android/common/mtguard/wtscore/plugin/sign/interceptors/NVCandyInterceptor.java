// Stand-in for the security SDK's NV network signing interceptor (outside code, not served by any registry).
package com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.common.mtguard.MTGuard;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import okio.Buffer;
import rx.Observable;

public class NVCandyInterceptor implements RxInterceptor {

    public NVCandyInterceptor(Context context) {
    }

    @Override
    public Observable<Response> intercept(a_2 chain) {
        Request request = chain.a();
        Request.Builder builder = request.newBuilder();
        byte[] body = new byte[0];
        if (request.input() != null) {
            try {
                body = new Buffer().readFrom(request.input()).readByteArray();
            } catch (IOException e) {
                return Observable.just(new Response.a_2().c(-1).a(e).a());
            }
            builder.input(new ByteArrayInputStream(body));
        }
        Map<String, String> headers = request.headers();
        Map<String, String> signature = MTGuard.requestSignatureForBabelV4(request.method(), request.url(),
                headers.get("User-Agent"), headers.get("Content-Encoding"), headers.get("Content-Type"), body);
        for (Map.Entry<String, String> e : signature.entrySet()) {
            builder.addHeaders(e.getKey(), e.getValue());
        }
        return chain.a(builder.build());
    }
}
