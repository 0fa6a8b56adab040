/*
 * Handles a tap on a pass-through push: it reads chatId and peerDxId from the query of the
 * launching intent's data URI, records the click for analytics, opens the chat session with those
 * two values, and then finishes itself. If either value is missing or empty, it finishes without
 * logging analytics or opening anything.
 */
package com.sankuai.meituan.mtmallbiz.push;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;
import com.sankuai.meituan.mtmallbiz.im.util.SessionStarter;
import com.sankuai.meituan.mtmallbiz.utils.Analytics;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于处理无线透传的点击跳转事件
 */
@Keep
public class PushClickReceiverActivity extends BaseActivity {
    private static final String C_ID = "c_group_mall_b_wj4lofjk";
    private static final String MC_BID = "b_group_mall_b_katc0bse_mc";
    private static final String TAG = "PushClickReceiverActivity";

    /**
     * Analytics labels; the same map is kept per activity instance, so each startChatDetail call
     * overwrites the same three keys rather than adding new ones.
     */
    private Map<String, Object> valLab = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Logger.info(TAG, "onReceive: " + intent);

        if (intent == null) {
            Logger.info(TAG, "intent is null");
            return;
        }

        String chatId = parseExtraData(intent, "chatId");
        String peerDxId = parseExtraData(intent, "peerDxId");
        Map<String, String> params = new HashMap<>();
        Logger.info(TAG, "onReceive: chatId:" + chatId + " peerDxId:" + peerDxId);
        // Both ids are required; parseExtraData returns an empty string rather than null, so one
        // isEmpty check per value covers missing data, missing keys and empty values.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(peerDxId)) {
            finish();
            return;
        }

        params.put("chatId", chatId);
        params.put("peerDxId", peerDxId);
        startChatDetail(params);
        finish();
    }

    private void startChatDetail(Map<String, String> params) {
        valLab.put("lch", "push");
        valLab.put("pushid", "1001537");
        // The merchant id is read at click time, so it reflects whatever MerchantInfoManager holds
        // when the push is opened.
        valLab.put("poiid", MerchantInfoManager.getInstance().getMerchantId());
        Analytics.logModuleClick(this, C_ID, MC_BID, valLab);
        Analytics.logEvent(this, C_ID, valLab);
        SessionStarter.openFromParams(this, params);
    }

    private String parseExtraData(Intent intent, String key) {
        Uri uri = intent.getData();
        if (uri == null) {
            return "";
        }
        String result = uri.getQueryParameter(key);
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        return result;
    }
}
