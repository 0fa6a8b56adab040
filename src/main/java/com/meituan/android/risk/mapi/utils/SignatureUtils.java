/*
 * Builds request-signing headers for an outgoing network Request. It gathers method, URL,
 * User-Agent, Content-Encoding, Content-Type and the full body bytes, then passes them to the
 * guard SDK's signing call, which returns the header map. Before signing, a missing encoding
 * becomes an empty string and a missing content type becomes text/html.
 */
package com.meituan.android.risk.mapi.utils;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.risk.mapi.common.log.RiskLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

public class SignatureUtils {
    public static Map<String, String> getSignatureHeaders(Request request) {
        if(request == null) {
            return null;
        }
        String method = request.method();
        String url = request.url();
        String ua = null;
        String contentEncoding = null;
        String contentType = null;
        Map<String,String> headers = request.headers();
        if (request.headers() != null) {
            ua = headers.get("User-Agent");
            contentEncoding = headers.get("Content-Encoding");
            contentType = headers.get("Content-Type");
        }

        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }
        // The body is read whole before signing, and readAllBytes tries to rewind the stream
        // afterwards so the request can still send it.
        byte[] bodyData = readAllBytes(request.input());

        Map<String, String> result = null;
        try {
            // A signing exception is logged and null returned, so callers must handle a null map.
            result = MTGuard.requestSignatureForBabelV4(method, url, ua, contentEncoding, contentType, bodyData);
        } catch (Exception e) {
            RiskLogger.log("signature-nv", "exception = " + e.getMessage(), true);
        }

        return result;
    }

    /**
     * Marks with the largest limit so reset can rewind after a full read; streams without mark
     * support are left consumed. available only sizes the first buffer, with 4096 used when it
     * reports zero, and a read failure returns null.
     */
    private static byte[] readAllBytes(InputStream in) {
        if(null == in)
            return new byte[10];

        try {
            if (in.markSupported()) {
                in.mark(Integer.MAX_VALUE);
            }
            int available = in.available();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(available > 0 ? available : 4096);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = in.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            if (in.markSupported()) {
                in.reset();
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
