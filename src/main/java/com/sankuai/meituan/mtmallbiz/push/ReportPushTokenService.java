/*
 * Uploads the device's push token for the logged-in account. startReport sends an intent to this
 * IntentService, whose worker thread calls reportPushToken. That method skips logged-out users and
 * empty tokens and then posts the token to the merchant push-token endpoint. The token is stored
 * locally under an account-specific key only when the server answers with code 0.
 */
package com.sankuai.meituan.mtmallbiz.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.util.g;
import com.google.gson.JsonObject;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.CipStorageManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.f_2;

import java.util.HashMap;
import java.util.Map;

public class ReportPushTokenService extends IntentService {
    /**
     * Prefix of the key; the account id current when the report is made is appended to it.
     */
    private static final String lastTokenKeyPrefix = "sp_key_last_push_token_";

    public ReportPushTokenService() {
        super(ReportPushTokenService.class.getSimpleName());
    }

    /**
     * The source extra is set on the intent, but onHandleIntent never reads it; every request
     * triggers the same report.
     */
    public static void startReport(Context context, String source) {
        Intent intent = new Intent();
        intent.setClass(context, ReportPushTokenService.class);
        intent.setAction("com.dianping.push.START");
        intent.putExtra("source", source);
        g.a(context, intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        g.a(this);
    }


    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        g.a(this, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            g.b(this);
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.info("PushTokenReceiver", "onHandleIntent: ");

        reportPushToken(this);
    }

    /**
     * Can also be called directly with any context; it returns before any network work when the
     * user is logged out or the token is empty.
     */
    public static void reportPushToken(Context context){
        final String pushToken = com.dianping.base.push.pushservice.g.e(context);

        boolean isLogin = UserCenter2.getInstance().isLoggedIn();
        String uuid = AppEnv.DeviceInfo.getSessionId();
        Logger.info("PushTokenReceiver", "get push token present: " + !TextUtils.isEmpty(pushToken) + " deviceId:" + uuid);

        if (!isLogin) {
            return;
        }

        if (TextUtils.isEmpty(pushToken)) {
            Logger.info("PushTokenReceiver", "push token is null");
            return;
        }

        com.sankuai.xm.ui.a_2.a().b(pushToken, uuid);

        // With account id 12345 the key is sp_key_last_push_token_12345; with no account id the
        // suffix is 0.
        final String tokenKey = lastTokenKeyPrefix + UserCenter2.getInstance().getBizAcctIdOrZero();

        com.sankuai.mtnetwork.RetrofitServiceImpl retrofitService = com.sankuai.mtnetwork.ApiClientCache.getClient(AppContextHolder.getAppContext(), "thh", "https://shop-api.example");
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("pushToken", pushToken);
        // The reply is handled in the enqueue callback; a failed request is only logged, so
        // nothing is stored and no retry happens here.
        retrofitService.postJsonRequest(null, "/api/thh/app/merchant/v1/push/token/report", paramsMap, paramsMap).enqueue(new f_2<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.info("PushTokenReceiver", "onResponse: " + response);
                if (response == null) {
                    return;
                }

                JsonObject json = response.body();
                Logger.info("PushTokenReceiver", "onResponse body: " + json);
                if (json == null) {
                    return;
                }

                try {
                    // A missing code field makes getAsJsonPrimitive return null, and a non-numeric
                    // one makes getAsInt throw; both end in the catch block and are only logged.
                    if (json.getAsJsonPrimitive("code").getAsInt() == 0) {
                        Logger.info("PushTokenReceiver", "report token success: ");

                        // 保存pushtoken
                        CipStorageManager.getInstance().getCenter("notify_channel").setString(tokenKey, pushToken);
                    }
                } catch (Exception e) {
                    Logger.error("PushTokenReceiver", e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.error("PushTokenReceiver", t.getMessage());
            }
        });
    }
}
