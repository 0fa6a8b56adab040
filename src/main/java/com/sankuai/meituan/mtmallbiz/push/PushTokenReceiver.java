/*
 * Listens for the push token broadcast, logs only whether a token exists and not its value, and
 * starts ReportPushTokenService to send it; broadcasts with any other action are ignored.
 */
package com.sankuai.meituan.mtmallbiz.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.g;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

public class PushTokenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.dianping.dpmtpush.RECEIVE_TOKEN".equals(intent.getAction())) {
            Logger.info("PushTokenReceiver", "onReceive token present: " + !TextUtils.isEmpty(g.e(context)));
            ReportPushTokenService.startReport(context, "PushTokenReceiver");
        }
    }
}
