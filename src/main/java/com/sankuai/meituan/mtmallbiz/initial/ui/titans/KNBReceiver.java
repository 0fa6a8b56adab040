/*
 * Reacts to two broadcast actions. "go_main" re-checks merchant entry status and then requests
 * merchant info. "close_page" finishes the resumed activity when entry is complete, and otherwise
 * opens ExitConfirmDialogActivity to ask first. A null intent or action is ignored, and other
 * actions are only logged.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.titans;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;

//接收 go_main / close_page 广播
public class KNBReceiver extends BroadcastReceiver {
    private static final String TAG = "KNBReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Log.i(TAG, "receiver action = "+action);
        //首先更新入驻信息
        if ("go_main".equals(action)) {
            MerchantInfoManager.getInstance().validateEntryStatus(context);
            MerchantInfoManager.getInstance().requestMerchantInfo(new MerchantInfoManager.ImMerchantCallback());
        }else if ("close_page".equals(action)) {
            //入驻完成：直接关闭当前页面；否则弹框确认是否退出
            if (MerchantInfoManager.getInstance().isEntryComplete()) {
                Activity activity = ActivityStackManager.getInstance().getResumedActivity();
                // With no resumed activity, nothing is closed.
                if (activity != null) {
                    activity.finish();
                }
            } else {
                // A receiver's Context is not an Activity, so starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(
                        new Intent(context, ExitConfirmDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
