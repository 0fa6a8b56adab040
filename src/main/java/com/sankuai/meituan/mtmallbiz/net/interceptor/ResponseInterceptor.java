/*
 * Rewrites the status of every 2xx response into a business status taken from the JSON envelope in
 * its body. The body is decoded with NetworkUtils2 and parsed as BaseResult; the envelope code
 * passes through ResultCodes.toServerCode, a missing body becomes -5 and malformed JSON becomes
 * -7. Non-2xx responses pass through unchanged. Codes 100, 300 and 50101 also trigger a forced
 * logout on the main thread.
 */
package com.sankuai.meituan.mtmallbiz.net.interceptor;

import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.google.gson.JsonSyntaxException;
import com.sankuai.meituan.mtmallbiz.account2.MainThreadExecutor;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.net.BaseResult;
import com.sankuai.meituan.mtmallbiz.net.NetworkUtils2;
import com.sankuai.meituan.mtmallbiz.net.ResultCodes;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import rx.Observable;

public class ResponseInterceptor implements RxInterceptor {

    @Override
    public Observable<Response> intercept(a_2 chain) {
        return chain.a(chain.a()).map(this::processResponse);
    }

    // 2xx 响应的状态码替换为业务码
    private Response processResponse(Response originalResp) {
        int statusCode = originalResp.statusCode();
        // Integer division keeps only 200 through 299.
        if (statusCode / 100 == 2) {
            statusCode = originalResp.statusCode();

            if (originalResp.result() != null) {
                String response = NetworkUtils2.bodyToString(originalResp);
                try {
                    BaseResult result = JsonUtils.fromJson(response, BaseResult.class);
                    // When parsing yields null, the original HTTP status is kept.
                    if (result != null) {
                        statusCode = ResultCodes.toServerCode(result.code);
                        handleResult(result);
                    }
                } catch (JsonSyntaxException t) {
                    statusCode = ResultCodes.parseErrorCode;
                    Logger.log("GeneralResponseInterceptor", "fromJson error", t);
                }
            } else {
                statusCode = ResultCodes.emptyResultCode;
            }

            // Only the status changes; the rebuilt response keeps the same body, so later
            // consumers can still parse it.
            return originalResp.newBuilder().a(statusCode).a();
        } else {
            return originalResp;
        }
    }

    private void handleResult(final BaseResult result) {
       int code = result.code;
       if (code == 100 || code == 300 || code == 50101) { // 强制登出
           // Posting with zero delay moves the logout to the main thread after this mapping
           // returns, so the response still reaches its caller.
           MainThreadExecutor.getInstance().postDelayed(new Runnable() {
               @Override
               public void run() {
                   Logger.log("GeneralResponseInterceptor", " preProcessResult logout : " +result.code);
                   UserCenter2.getInstance().forceLogout(result.msg);
               }
           }, 0);

       }
    }
}
