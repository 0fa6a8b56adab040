/*
 * Hooks into the EPassport sign-up flow. A successful sign-up runs the same entry check,
 * merchant-info request and Pike client start as login, but returns false. A login request passes
 * the login URI to a_2.a and finishes the activity. A failed SMS send is shown either as a cached
 * dialog or as a toast.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.pike.PikeConnectionMonitor;

public class SignUpHook extends com.meituan.epassport.base.hook.EPassportSignUpHook {

    @Override
    public boolean interceptSignUpSuccess(FragmentActivity activity, TokenBaseModel data) {
        MerchantInfoManager.getInstance().validateEntryStatus(activity);
        MerchantInfoManager.getInstance().requestMerchantInfo(new MerchantInfoManager.ImMerchantCallback());
        PikeConnectionMonitor.getInstance().startClient(activity);

        Log.d("SignUpHookV2", "注册成功");
        // Unlike LoginHook, this does not notify UserCenter2 listeners.
        return false;
    }

    @Override
    public boolean interceptLogin(FragmentActivity activity) {
        com.sankuai.waimai.router.a_2.a(activity, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/login");
        activity.finish();
        return true;
    }

    /**
     * Built on the first 1047 error and then reused, so it stays tied to the activity it was built
     * with until its positive button clears it.
     */
    private android.support.v7.app.AlertDialog dialog;

    @Override
    public boolean interceptSendSmsFailed(FragmentActivity activity, Throwable throwable) {
        if (throwable instanceof com.meituan.epassport.base.network.exception.ServerException) {
            com.meituan.epassport.base.network.exception.ServerException e = (com.meituan.epassport.base.network.exception.ServerException) throwable;
            // Only this server code gets the dialog; every other server code shows its error
            // message as a toast.
            if (e.code == 1047) {
                if (dialog == null) {
                    dialog = new android.support.v7.app.AlertDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setMessage(e.getErrorMessage())
                            .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismissing and clearing the field makes the next 1047 error
                                    // build a fresh dialog. The negative button only dismisses,
                                    // and the cached dialog stays.
                                    SignUpHook.this.dialog.dismiss();
                                    SignUpHook.this.dialog = null;
                                    com.sankuai.waimai.router.a_2.a(activity, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/login");
                                    activity.finish();
                                }
                            })
                            .setNegativeButton("更换手机号", null)
                            .create();
                }
                dialog.show();
            } else {
                ToastUtils.showToast(activity, e.getErrorMessage());
            }
            return true;
        }
        // Throwables that are not ServerException also return true, and nothing is shown.
        return true;
    }
}
