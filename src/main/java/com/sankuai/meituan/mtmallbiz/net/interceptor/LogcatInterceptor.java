/*
 * Writes one log line per request and one per response without changing either. Before handing the
 * request on, it logs URL, trace id, headers with the token masked, and the POST body decoded from
 * percent-encoding. When the response arrives it logs status, the M-TraceId header, elapsed
 * milliseconds and the body text. Failures while logging are themselves logged.
 */
package com.sankuai.meituan.mtmallbiz.net.interceptor;

import android.net.Uri;
import android.util.Log;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.mtmallbiz.net.NetworkUtils2;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import rx.Observable;

public class LogcatInterceptor implements RxInterceptor {

    private static final String TAG = "LogcatInterceptor";

    @Override
    public Observable<Response> intercept(a_2 chain) {
        try {
            // Taken before the request is sent, so the logged cost covers the full network round
            // trip.
            final long startTime = System.currentTimeMillis();
            Request request = chain.a();
            final Request finalRequest = request;
            String url = finalRequest.url();
            HashMap<String, String> headers = finalRequest.headers();
            String traceId = finalRequest.traceId();
            // Reading drains the request's input stream, which is why the bytes are written back
            // below.
            byte[] body = readBody(finalRequest);
            String bodyString = decodeBody(body);
            logRequest(url, traceId, headers, bodyString);
            Request newRequest = finalRequest;
            // Without this rebuild a POST would go out with an already consumed, empty body.
            if (body != null) {
                // 请求体已被读取，需重新设置
                Request.Builder newRequestBuilder = finalRequest.newBuilder();
                newRequestBuilder.input(new ByteArrayInputStream(body));
                newRequest = newRequestBuilder.build();
            }
            // Response logging runs as each response is emitted, and the same response object is
            // passed through.
            return chain.a(newRequest).map(response -> logResponse(startTime, url, response));
        } catch (Exception ex) {
            Logger.logError(TAG, "logRequest error: " + Log.getStackTraceString(ex));
            // Any exception while preparing the log skips logging, and the chain goes on with its
            // current request.
            return chain.a(chain.a());
        }
    }

    private Response logResponse(long startTime, String url, Response response) {
        try {
            long cost = System.currentTimeMillis() - startTime;
            int statusCode = response.statusCode();
            Map<String, String> headers = response.headers();
            // A null header map logs an empty trace id instead of failing.
            printResponse(url , (headers == null ? "" : headers.get("M-TraceId")), statusCode, cost,
                    NetworkUtils2.bodyToString(response));
        } catch (Exception ex) {
            Logger.logError(TAG, "logResponse error: " + Log.getStackTraceString(ex));
        }
        return response;
    }

    /**
     * Only POST bodies are read; other methods and any read error give null, which skips the
     * rebuild.
     */
    private byte[] readBody(Request request) {
        byte[] body = null;
        try {
            if ("POST".equalsIgnoreCase(request.method())) {
                Buffer requestSink = new Buffer();
                requestSink.readFrom(request.input());
                body = requestSink.readByteArray();
            }
        } catch (Exception ex) {
        }
        return body;
    }

    /**
     * Null or zero-length bodies log as an empty string; UTF-8 text is percent-decoded so form
     * fields show readable values.
     */
    private String decodeBody(byte[] body) {
        String bodyString = "";
        if (body != null && body.length != 0) {
            try {
                bodyString = Uri.decode(new String(body, StandardCharsets.UTF_8));
            } catch (Exception ex) {
            }
        }
        return bodyString;
    }

    private void logRequest(String url, String traceId, Map<String, String> headers, String body) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Request@");
        logBuilder.append(url);
        logBuilder.append("  ");
        logBuilder.append("traceId=");
        logBuilder.append(traceId);
        logBuilder.append("  ");
        if (headers != null) {
            logBuilder.append("headers={");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                logBuilder.append(entry.getKey());
                logBuilder.append("=");
                // token 不输出到日志
                logBuilder.append("token".equalsIgnoreCase(entry.getKey()) ? "***" : entry.getValue());
                logBuilder.append(", ");
            }
            logBuilder.append("}  ");
        }
        logBuilder.append(body);

        Logger.log(TAG, logBuilder.toString());
    }

    private void printResponse(String url, String traceId, int statusCode, long cost, String response) {
        Logger.log(TAG, "Response@" + url + "  traceId=" + traceId + "  statusCode=" + statusCode + "  cost= "
                + cost + "ms  response=" + response);
    }
}
