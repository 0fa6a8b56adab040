/*
 * Inspects mapi responses for the 452 and 418 risk status codes and, when needed, shows a Yoda
 * confirmation before retrying the request. parseResult reads the status and, for a 452 or for a
 * response flagged by a sec-yoda-check header, pulls a requestCode message and a numeric code from
 * the JSON body. intercept then either opens YodaConfirm or fails the request. On success the
 * listener re-executes the original request through the same MApiService; on cancel or error it
 * reports failure with the original response.
 */
package com.meituan.android.risk.mapi.intercept;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.interceptor.MApiInterceptors;
import com.dianping.dataservice.mapi.init.InitManager;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.http.model.Header;
import com.meituan.android.common.dfingerprint.DFPConfigs;
import com.meituan.android.common.dfingerprint.network.ContentType;
import com.meituan.android.risk.mapi.bean.RiskCheckResult;
import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YodaInterceptHandler implements MApiInterceptors.ResponseInterceptor {

    private final Context context;

    public YodaInterceptHandler(Context context) {
        this.context = context;
        // This initialisation matters because the 452 branch acts only when InitManager reports
        // that it is initialised.
        InitManager.getInstance().init();
    }

    // 状态码为 452 或 418 时拦截响应，需要时弹出 Yoda 验证
    @Override
    public boolean intercept(final MApiService handler, final MApiRequest mapiRequest, RequestHandler requestHandler, MApiResponse response) {

        final RiskCheckResult checkResult = parseResult(response);
        if (checkResult == null) {
            return false;
        }
        // A 452 is handled here only when InitManager is initialised and the request allows
        // interception: verification or failure is dispatched. Otherwise it is left to the
        // caller's own handling.
        if (checkResult.status == 452) {
            if (InitManager.getInstance().isInitialized()) {
                // A request that disables interception gets its 452 passed back unhandled, even
                // though InitManager is ready.
                if (mapiRequest.isInterceptEnabled()){
                    if(checkResult.isVerificationRequired()){
                        // The requestCode parsed from customData is passed as the message. The
                        // listener then retries the request or fails it, depending on how
                        // verification ends.
                        YodaConfirm.interceptConfirm(context, checkResult.message, createListener(handler, mapiRequest, requestHandler, response));
                    } else {
                        requestHandler.onRequestFailed(mapiRequest, response);
                    }
                    // Returning true marks the response as handled here, so both the verification
                    // path and the failure path claim it.
                    return true;
                }
            }
            return false;
        }
        // Unlike 452, a 418 is handled with no InitManager check and no isInterceptEnabled check.
        if (checkResult.status == 418) {
            if(checkResult.isVerificationRequired()){
                YodaConfirm.interceptConfirm(context, checkResult.message, createListener(handler, mapiRequest, requestHandler, response));
            } else {
                requestHandler.onRequestFailed(mapiRequest, response);
            }
            return true;
        }
        // Every other status is left untouched for normal processing.
        return false;
    }

    private RiskCheckResult parseResult(MApiResponse response) {
        RiskCheckResult checkResult = new RiskCheckResult();
        // For example, a 452 always has its body parsed and reads code; a 200 that carries
        // sec-yoda-check: true and a non-JSON content type is parsed too, but reads yodaCode
        // instead.
        checkResult.status = response.statusCode();
        // Any JSONException, such as a body that is not JSON or a missing code or yodaCode, is
        // swallowed. The result is still returned with its status and any message already set, and
        // code stays at its default.
        try {
            if (checkResult.status == 452) {
                JSONObject jsonObject = new JSONObject(response.message().content());
                JSONObject customData = jsonObject.optJSONObject("customData");
                if (customData != null) {
                    checkResult.message = customData.optString("requestCode");
                }
                checkResult.code = jsonObject.getInt("code");
            } else {
                // Starts as an empty string so that the equalsIgnoreCase check below is safe when
                // the header is absent.
                String header = "";
                List<Header> headList = response.headers();
                String contentType = null;
                if(headList != null){

                    for(Header item: headList){
                        if(item == null){
                            continue;
                        }
                        // Header names match case-insensitively; if a header repeats, the last
                        // value wins.
                        if (item.getName().equalsIgnoreCase("sec-yoda-check")) {
                            header = item.getValue();
                        }
                        if (item.getName().equalsIgnoreCase("Content-Type")) {
                            contentType = item.getValue();
                        }
                    }
                }

                // The body is parsed only when the flag equals true, the content type is present,
                // and it does not contain the JSON content type string that DFPConfigs returns.
                if (header.equalsIgnoreCase("true") && !TextUtils.isEmpty(contentType) && !contentType.contains(DFPConfigs
                        .getContentType(ContentType.application_json))) {
                    JSONObject jsonObject = new JSONObject(response.message().content());
                    JSONObject customData = jsonObject.optJSONObject("customData");
                    if (customData != null) {
                        checkResult.message = customData.optString("requestCode");
                    }
                    checkResult.code = jsonObject.getInt("yodaCode");
                }
            }

        } catch (JSONException e) {
        }
        return checkResult;
    }

    private YodaResponseListener createListener(MApiService handler, MApiRequest mapiRequest, RequestHandler requestHandler, MApiResponse response) {
        return new YodaResponseListener() {
            @Override
            public void onYodaResponse(String s, String s1) {
                // The same request is re-executed with the original requestHandler, so the retry's
                // result reaches the original caller. The Yoda arguments are ignored.
                handler.exec(mapiRequest, requestHandler);
            }

            @Override
            public void onCancel(String s) {
                // Cancel and error end the same way: the request fails with the original response.
                requestHandler.onRequestFailed(mapiRequest, response);
            }

            @Override
            public void onError(String s, Error error) {
                requestHandler.onRequestFailed(mapiRequest, response);
            }
        };
    }
}
