package com.meituan.epassport.base.login.mobileswitch;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.meituan.epassport.R;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.login.MobileSwitchCallback;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.util.ToastUtils;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The phone of a mobile login belongs to several accounts (error 1046): lists them and logs in with
 * the one picked, using the same code.
 */
public class MobileSwitchDialog extends DialogFragment {
    private MobileInfoNew mobileInfo;
    private List<MobileSwitchResponse.SwitchAccount> accounts;
    private MobileSwitchCallback callback;

    public static void show(FragmentManager fm, String title, MobileInfoNew mobileInfo, MobileSwitchResponse response,
                            String thirdPartyType, String ticket, MobileSwitchCallback callback) {
        MobileSwitchDialog dialog = new MobileSwitchDialog();
        dialog.mobileInfo = mobileInfo;
        dialog.accounts = response.getAccounts();
        dialog.callback = callback;
        Bundle args = new Bundle();
        args.putString("title", title);
        dialog.setArguments(args);
        dialog.show(fm, "mobileSwitch");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).getName() + " (" + accounts.get(i).getLogin() + ")";
        }
        return new AlertDialog.Builder(getContext())
                .setTitle(title != null ? title : getString(R.string.epassport_choose_account))
                .setItems(names, (d, which) -> login(accounts.get(which)))
                .create();
    }

    private void login(MobileSwitchResponse.SwitchAccount account) {
        final Context context = getActivity();
        Map<String, String> params = mobileInfo.createPostMap();
        params.put("bizAcctId", String.valueOf(account.getBizAcctId()));
        EPassportBaseApiService.getInstance().mobileLogin(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    TokenStore.saveToken(response.getData());
                    callback.onSwitchSuccess(response.getData());
                }, error -> {
                    if (error instanceof ServerException) {
                        ToastUtils.showToast(context, ((ServerException) error).getErrorMessage());
                    }
                });
    }
}
