// Stand-in for the Retrofit fork's NV network call factory (outside code, not served by any registry): sends each
// request through an NV network service and its interceptors. An NV answer that carries an error fails the call.
package com.sankuai.meituan.retrofit2.c.b;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.o;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class a_2 implements com.sankuai.meituan.retrofit2.h.a_2.a_3 {
    private final NVNetworkService service;

    private a_2(NVNetworkService service) {
        this.service = service;
    }

    public static a_2 a(NVNetworkService service) {
        return new a_2(service);
    }

    @Override
    public com.sankuai.meituan.retrofit2.h.a_2 get(final Request request) {
        return new com.sankuai.meituan.retrofit2.h.a_2() {
            @Override
            public RawResponse execute() throws IOException {
                com.dianping.nvnetwork.Request.Builder builder = new com.dianping.nvnetwork.Request.Builder()
                        .url(request.url()).method(request.method());
                for (o h : request.headers()) {
                    builder.addHeaders(h.a(), h.b());
                }
                RequestBody body = request.body();
                if (body != null) {
                    if (body.contentType() != null) {
                        builder.addHeaders("Content-Type", body.contentType());
                    }
                    builder.input(new ByteArrayInputStream(RequestBody.bytes(body)));
                }
                com.dianping.nvnetwork.Response nv = service.exec(builder.build())
                        .onErrorReturn(e -> new com.dianping.nvnetwork.Response.a_2().c(-1).a(e).a())
                        .toBlocking().first();
                if (!nv.isSuccess()) {
                    Object error = nv.error();
                    throw error instanceof IOException ? (IOException) error : new IOException(String.valueOf(error),
                            error instanceof Throwable ? (Throwable) error : null);
                }
                List<o> headers = new ArrayList<>();
                for (Map.Entry<String, String> e : nv.headers().entrySet()) {
                    headers.add(new o(e.getKey(), e.getValue()));
                }
                byte[] bytes = nv.result() == null ? new byte[0] : nv.result();
                return RawResponse.create(request.url(), nv.httpCode(), "", headers,
                        ResponseBody.create(nv.headers().get("Content-Type"), bytes));
            }
        };
    }
}
