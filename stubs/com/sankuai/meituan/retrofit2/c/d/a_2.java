// Stand-in for the Retrofit fork's OkHttp (2.x client) call factory (outside code, not served by any registry); a
// request goes to the test environment's URL while one is selected (switchtestenv).
package com.sankuai.meituan.retrofit2.c.d;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.o;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.meituan.switchtestenv.TestEnvRegistry;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class a_2 implements com.sankuai.meituan.retrofit2.h.a_2.a_3 {
    private final OkHttpClient client;

    private a_2(OkHttpClient client) {
        this.client = client;
    }

    public static a_2 a(OkHttpClient client) {
        return new a_2(client);
    }

    @Override
    public com.sankuai.meituan.retrofit2.h.a_2 get(final Request request) {
        return new com.sankuai.meituan.retrofit2.h.a_2() {
            @Override
            public RawResponse execute() throws IOException {
                String chosen = TestEnvRegistry.resolve(request.url());
                com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(chosen != null ? chosen : request.url());
                for (o h : request.headers()) {
                    builder.addHeader(h.a(), h.b());
                }
                RequestBody body = request.body();
                builder.method(request.method(), body == null ? null : com.squareup.okhttp.RequestBody.create(
                        body.contentType() == null ? null : MediaType.parse(body.contentType()), RequestBody.bytes(body)));
                com.squareup.okhttp.Response r = client.newCall(builder.build()).execute();
                List<o> headers = new ArrayList<>();
                for (int i = 0; i < r.headers().size(); i++) {
                    headers.add(new o(r.headers().name(i), r.headers().value(i)));
                }
                return RawResponse.create(request.url(), r.code(), r.message(), headers,
                        ResponseBody.create(r.header("Content-Type"), r.body().bytes()));
            }
        };
    }
}
