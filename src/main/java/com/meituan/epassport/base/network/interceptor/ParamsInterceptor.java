/*
 * Appends the stored token and account name to the body of each URL-encoded form request; other
 * requests pass on unchanged. The body is read as UTF-8 text, the fields are joined with & and
 * encoded values, and the request is rebuilt with the same method and content type.
 */
package com.meituan.epassport.base.network.interceptor;

import android.text.TextUtils;

import com.meituan.epassport.base.ConfigHolder;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Adds the credentials withCredentials stored (the current token and account name) to each form
 * request; a token the request already carries is kept.
 */
public class ParamsInterceptor implements Interceptor {
    /**
     * Matched by prefix, so a type with a parameter, such as application/x-www-form-urlencoded;
     * charset=UTF-8, still counts as a form.
     */
    private static final String FORM = "application/x-www-form-urlencoded";

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (body == null || body.contentType() == null || !body.contentType().startsWith(FORM)) {
            return chain.proceed(request);
        }
        // Reads the whole body into memory; the rebuilt body below replaces the original.
        StringBuilder form = new StringBuilder(new String(RequestBody.bytes(body), StandardCharsets.UTF_8));
        String token = ConfigHolder.INSTANCE.getParamsHolder().getToken();
        // A token field already in the form wins; the account name below is appended without this
        // check.
        if (!TextUtils.isEmpty(token) && !hasField(form, "token")) {
            append(form, "token", token);
        }
        String accountName = ConfigHolder.INSTANCE.getParamsHolder().getAccountName();
        if (!TextUtils.isEmpty(accountName)) {
            append(form, "accountName", accountName);
        }
        RequestBody newBody = RequestBody.create(body.contentType(), form.toString().getBytes(StandardCharsets.UTF_8));
        return chain.proceed(request.newBuilder().method(request.method(), newBody).build());
    }

    /**
     * The leading & lets a first field match as well: token=a&b=1 becomes &token=a&b=1, which
     * contains &token=, while mytoken=1 does not match.
     */
    private static boolean hasField(CharSequence form, String name) {
        return ("&" + form).contains("&" + name + "=");
    }

    private static void append(StringBuilder form, String name, String value) throws IOException {
        // An empty body gets no separator, so an empty form plus token t gives token=t.
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }
}
