// Stand-in for the NV network SDK's default service (outside code, not served by any registry): runs the
// interceptors in the order they were added, then sends the request over okhttp3, to the test environment's
// URL while one is selected and lists the request's service (switchtestenv), else through the mock switch.
package com.dianping.nvnetwork;

import android.content.Context;

import com.sankuai.meituan.switchtestenv.TestEnvRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;
import rx.Observable;

public class NVDefaultNetworkService implements NVNetworkService {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final List<RxInterceptor> interceptors;
    private final boolean mock;

    private NVDefaultNetworkService(Builder builder) {
        interceptors = builder.interceptors;
        mock = builder.mock;
    }

    @Override
    public Observable<Response> exec(Request request) {
        return proceed(0, request);
    }

    private Observable<Response> proceed(final int index, final Request request) {
        if (index == interceptors.size()) {
            return Observable.fromCallable(() -> send(request));
        }
        return interceptors.get(index).intercept(new RxInterceptor.a_2() {
            @Override
            public Request a() {
                return request;
            }

            @Override
            public Observable<Response> a(Request next) {
                return proceed(index + 1, next);
            }
        });
    }

    private Response send(Request request) {
        try {
            String chosen = TestEnvRegistry.resolve(request.url());
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(chosen != null ? chosen : target(request.url()));
            String contentType = null;
            for (Map.Entry<String, String> e : request.headers().entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                builder.header(e.getKey(), e.getValue());
                if ("Content-Type".equalsIgnoreCase(e.getKey())) {
                    contentType = e.getValue();
                }
            }
            RequestBody body = null;
            if (!"GET".equals(request.method()) && !"HEAD".equals(request.method())) {
                Buffer buffer = new Buffer();
                if (request.input() != null) {
                    buffer.readFrom(request.input());
                }
                body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), buffer.readByteArray());
            }
            builder.method(request.method(), body);
            try (okhttp3.Response r = CLIENT.newCall(builder.build()).execute()) {
                Response.a_2 out = new Response.a_2().c(r.code()).httpCode(r.code()).a(r.body().bytes());
                for (String name : r.headers().names()) {
                    out.header(name, r.header(name));
                }
                return out.a();
            }
        } catch (IOException | RuntimeException e) {
            return new Response.a_2().c(-1).a(e).a();
        }
    }

    /** With mock on, scheme, host and port come from the mock base URL, and its path goes before the request's. */
    private String target(String url) {
        f_2 mockSwitch = f_2.a();
        if (!mock || !mockSwitch.isEnabled()) {
            return url;
        }
        HttpUrl base = HttpUrl.get(mockSwitch.baseUrl());
        HttpUrl original = HttpUrl.get(url);
        String prefix = base.encodedPath().endsWith("/")
                ? base.encodedPath().substring(0, base.encodedPath().length() - 1) : base.encodedPath();
        return base.newBuilder().encodedPath(prefix + original.encodedPath())
                .encodedQuery(original.encodedQuery()).build().toString();
    }

    public static class Builder {
        private final List<RxInterceptor> interceptors = new ArrayList<>();
        private boolean mock;

        public Builder(Context context) {
        }

        public Builder addRxInterceptor(RxInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder enableMock(boolean enable) {
            mock = enable;
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
