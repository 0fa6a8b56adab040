/*
 * Hooks into the EPassport login flow. After a password or mobile login succeeds, it checks entry
 * status, requests merchant info, starts the Pike client for the activity and notifies UserCenter2
 * listeners with true. A sign-up click passes the register scheme URI and the activity to a_2.a.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.pike.PikeConnectionMonitor;

/**
 * Both success overrides run the same post-login setup, tell the login-state listeners and return true.
 */
public class LoginHook extends com.meituan.epassport.base.hook.EPassportLoginHook {

    @Override
    public boolean handleLoginSuccess(FragmentActivity activity, TokenBaseModel data) {
        MerchantInfoManager.getInstance().validateEntryStatus(activity);
        MerchantInfoManager.getInstance().requestMerchantInfo(new MerchantInfoManager.ImMerchantCallback());
        PikeConnectionMonitor.getInstance().startClient(activity);
        UserCenter2.getInstance().notifyListeners(true);

        Log.d("LoginHookV2", "登录成功");
        return true;
    }

    /**
     * Runs the same steps as handleLoginSuccess; the event type and third-party login arguments
     * are not read.
     */
    @Override
    public boolean handleMobileLoginSuccess(FragmentActivity activity, TokenBaseModel data, int eventType, String thirdPartyLogin) {
        MerchantInfoManager.getInstance().validateEntryStatus(activity);
        MerchantInfoManager.getInstance().requestMerchantInfo(new MerchantInfoManager.ImMerchantCallback());
        PikeConnectionMonitor.getInstance().startClient(activity);
        UserCenter2.getInstance().notifyListeners(true);
        Log.d("LoginHookV2", "登录成功");
        return true;
    }

    @Override
    public boolean handleSignUpClick(FragmentActivity activity) {
        com.sankuai.waimai.router.a_2.a(activity, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/register");
        return true;
    }

}
