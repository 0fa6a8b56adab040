/*
 * Rewrites outgoing nvnetwork requests whose URL passes the risk URL check, then sends the
 * rewritten request on down the chain. It appends common parameters for the passport user and the
 * ep passport user to the URL, adds token headers, and last adds signature headers. A request that
 * fails the URL check, or whose builder cannot be created, continues unchanged.
 */
package com.meituan.android.risk.mapi.intercept;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.risk.mapi.bean.PassportUser;
import com.meituan.android.risk.mapi.utils.IdentityUtils;
import com.meituan.android.risk.mapi.utils.SignatureUtils;
import com.meituan.android.risk.mapi.utils.UrlUtils;

import java.util.Map;

import rx.Observable;

public class RiskInterceptor implements RxInterceptor {

    private Context context;

    public RiskInterceptor(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response> intercept(a_2 chain) {
        Request oldRequest = chain.a();
        Request request = rewriteRequest(oldRequest);
        return chain.a(request);
    }

    private Request rewriteRequest(Request request) {
        if (request == null) {
            return null;
        }
        // URLs that fail checkRiskUrl go through untouched, so only risk URLs carry the extra
        // parameters and headers.
        if (!UrlUtils.checkRiskUrl(context, request.url())) {
            return request;
        }
        PassportUser user = IdentityUtils.getPassportUser(this.context);
        PassportUser epUser = IdentityUtils.getEpPassportUser(this.context);
        String url = UrlUtils.appendCommonParams(context, request.url(), user, epUser);
        Request.Builder builder = null;
        try {
            // If building with the rewritten URL throws, the original request is sent, so the call
            // is not broken by the rewrite.
            builder = request.newBuilder().url(url);
        } catch (Exception e) {
            return request;
        }
        if (builder == null) {
            return request;
        }
        // Token parameters are built from the original request's headers, that is, the headers as
        // they were before this rewrite.
        Map<String, String> tokenParams = UrlUtils.buildTokenParams(context, request.headers(), user, epUser);
        if (tokenParams != null && tokenParams.size() > 0) {
            for (Map.Entry<String, String> entry : tokenParams.entrySet()) {
                builder.addHeaders(entry.getKey(), entry.getValue());
            }
        }
        // The signature is computed over a request built after the URL and token headers are in
        // place. Moving this step before the token headers would change what it is given.
        Map<String, String> signatureParams = SignatureUtils.getSignatureHeaders(builder.build());
        if (signatureParams != null && signatureParams.size() > 0) {
            for (Map.Entry<String, String> entry : signatureParams.entrySet()) {
                builder.addHeaders(entry.getKey(), entry.getValue());
            }
        }
        // The builder is built a second time so that the final request also carries the signature
        // headers.
        return builder.build();
    }
}
