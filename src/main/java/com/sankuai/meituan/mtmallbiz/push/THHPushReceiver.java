/*
 * Receives pass-through push broadcasts, parses the message extra as JSON into DPPushMessageBean,
 * and routes it by the bizType in its extra field; only bizType 1 has an action, which refreshes
 * PageNoticeManager.
 */
package com.sankuai.meituan.mtmallbiz.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.sankuai.meituan.mtmallbiz.message.PageNoticeManager;
import com.sankuai.meituan.mtmallbiz.push.bean.DPPushMessageBean;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

public class THHPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE".equals(intent.getAction())) {
            String msg = intent.getStringExtra("message");
            Logger.info("PushReceiver", "onReceive: " + msg);
            try {
                DPPushMessageBean messageBean = JsonUtils.fromJson(msg, DPPushMessageBean.class);
                // Messages that yield no bean or no extra are dropped silently; only
                // JsonSyntaxException is caught, and its stack trace is logged.
                if (messageBean != null && messageBean.extra != null) {
                    dispatchMessage(messageBean.extra.bizType, messageBean);
                }
            } catch (JsonSyntaxException e) {
                Logger.info("PushReceiver", "onReceive parse message error: " + Log.getStackTraceString(e));
            }
        }
    }

    private void dispatchMessage(int bizType, DPPushMessageBean messageBean) {
        // Other bizType values are ignored.
        if (bizType == 1) {
            PageNoticeManager.getInstance().refresh();
        }
    }
}
