// Part of the Retrofit fork stand-in (outside code): reads one interface method's annotations and builds its requests.
package com.sankuai.meituan.retrofit2;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.HeaderMap;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;
import com.sankuai.meituan.retrofit2.http.PartMap;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

final class ServiceMethod {
    private final Retrofit retrofit;
    private String httpMethod;
    private String path = "";
    private boolean form;
    private boolean multipart;
    private final ParamHandler[] handlers;
    private final CallAdapter<?> adapter;
    final Converter<ResponseBody, ?> responseConverter;

    private interface ParamHandler {
        void apply(Builder rb, Object value) throws IOException;
    }

    /** What the parameters put together before the request is built. */
    private static final class Builder {
        String relativeUrl;
        final List<String[]> queries = new ArrayList<>();
        final List<o> headers = new ArrayList<>();
        final StringBuilder fields = new StringBuilder();
        final List<aa.b> parts = new ArrayList<>();
        RequestBody body;

        void field(Object name, Object value, boolean encoded) {
            if (value == null) {
                return;
            }
            if (fields.length() > 0) {
                fields.append('&');
            }
            fields.append(encoded ? name : encode(name)).append('=').append(encoded ? value : encode(value));
        }

        void part(Object value) {
            if (value instanceof aa.b) {
                parts.add((aa.b) value);
            } else if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    part(item);
                }
            }
        }
    }

    ServiceMethod(Retrofit retrofit, Method method) {
        this.retrofit = retrofit;
        for (Annotation a : method.getAnnotations()) {
            // With several HTTP method annotations the last one wins here; Retrofit throws, since
            // it allows only one.
            if (a instanceof GET) {
                httpMethod = "GET";
                path = ((GET) a).value();
            } else if (a instanceof POST) {
                httpMethod = "POST";
                path = ((POST) a).value().isEmpty() ? ((POST) a).a() : ((POST) a).value();
            } else if (a instanceof FormUrlEncoded) {
                form = true;
            } else if (a instanceof Multipart) {
                multipart = true;
            }
        }
        if (httpMethod == null) {
            throw new IllegalArgumentException("No HTTP method annotation on " + method);
        }
        Type returnType = method.getGenericReturnType();
        adapter = retrofit.callAdapter(returnType, method.getAnnotations());
        Type responseType = adapter != null ? adapter.responseType() : typeArgument(returnType);
        responseConverter = responseType == ResponseBody.class ? null
                : retrofit.responseConverter(responseType, method.getAnnotations());
        Annotation[][] annotations = method.getParameterAnnotations();
        Type[] types = method.getGenericParameterTypes();
        handlers = new ParamHandler[types.length];
        for (int i = 0; i < types.length; i++) {
            handlers[i] = handler(annotations[i], types[i], method);
        }
    }

    private static Type typeArgument(Type type) {
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        return arg instanceof WildcardType ? ((WildcardType) arg).getUpperBounds()[0] : arg;
    }

    @SuppressWarnings("unchecked")
    private ParamHandler handler(Annotation[] annotations, Type type, Method method) {
        for (Annotation a : annotations) {
            if (a instanceof Url) {
                // Retrofit rejects @Url when the method annotation also gives a path; here the
                // parameter silently replaces that path.
                return (rb, v) -> rb.relativeUrl = String.valueOf(v);
            } else if (a instanceof Query) {
                final String name = ((Query) a).a();
                // An Iterable or array is written as one String.valueOf value here, where Retrofit
                // adds one parameter per element; the same holds for @Field.
                return (rb, v) -> {
                    if (v != null) {
                        rb.queries.add(new String[]{name, String.valueOf(v)});
                    }
                };
            } else if (a instanceof QueryMap) {
                return (rb, v) -> eachEntry(v, (k, val) -> rb.queries.add(new String[]{k, String.valueOf(val)}));
            } else if (a instanceof HeaderMap) {
                return (rb, v) -> eachEntry(v, (k, val) -> rb.headers.add(new o(k, String.valueOf(val))));
            } else if (a instanceof Field) {
                final String name = ((Field) a).value().isEmpty() ? ((Field) a).a() : ((Field) a).value();
                return (rb, v) -> rb.field(name, v, false);
            } else if (a instanceof FieldMap) {
                final boolean encoded = ((FieldMap) a).a() || ((FieldMap) a).encoded();
                return (rb, v) -> eachEntry(v, (k, val) -> rb.field(k, val, encoded));
            } else if (a instanceof Body) {
                // Nothing stops @Body on a GET, or together with form or multipart encoding, both
                // of which Retrofit rejects; with form or multipart, toRequest replaces this body.
                if (type == RequestBody.class) {
                    return (rb, v) -> rb.body = (RequestBody) v;
                }
                final Converter<Object, RequestBody> converter =
                        (Converter<Object, RequestBody>) retrofit.requestConverter(type, annotations);
                return (rb, v) -> rb.body = converter.convert(v);
            } else if (a instanceof Part) {
                return Builder::part;
            } else if (a instanceof PartMap) {
                return (rb, v) -> eachEntry(v, (k, val) -> rb.parts.add(aa.b.a(k, null, (RequestBody) val)));
            }
        }
        throw new IllegalArgumentException("No HTTP annotation on a parameter of " + method);
    }

    private interface EntryAction {
        void apply(String key, Object value);
    }

    /** Null maps and null values are skipped. */
    private static void eachEntry(Object map, EntryAction action) {
        // Retrofit throws IllegalArgumentException for a null map or a null value in @QueryMap,
        // @FieldMap, @HeaderMap and @PartMap, where this stub goes on.
        if (map == null) {
            return;
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet()) {
            if (e.getValue() != null) {
                action.apply(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    Retrofit retrofit() {
        return retrofit;
    }

    Object adapt(Object[] args) {
        Call<Object> call = new HttpCall<>(this, args);
        return adapter == null ? call : ((CallAdapter<Object>) adapter).adapt(call);
    }

    Request toRequest(Object[] args) throws IOException {
        Builder rb = new Builder();
        rb.relativeUrl = path;
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].apply(rb, args[i]);
        }
        // Retrofit requires the base URL to end in a slash when it is built; no such check is made
        // here, so a base without one loses its last path segment in resolve.
        HttpUrl url = HttpUrl.get(retrofit.baseUrl).resolve(rb.relativeUrl);
        if (url == null) {
            throw new IllegalArgumentException("Bad URL " + retrofit.baseUrl + " + " + rb.relativeUrl);
        }
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (String[] q : rb.queries) {
            urlBuilder.addQueryParameter(q[0], q[1]);
        }
        RequestBody body = rb.body;
        if (form) {
            body = RequestBody.create("application/x-www-form-urlencoded", rb.fields.toString().getBytes(StandardCharsets.UTF_8));
        } else if (multipart) {
            body = new aa(rb.parts);
        } else if (body == null && "POST".equals(httpMethod)) {
            body = RequestBody.create(null, new byte[0]);
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build().toString()).method(httpMethod, body);
        for (o h : rb.headers) {
            builder.addHeader(h.a(), h.b());
        }
        return builder.build();
    }
}
