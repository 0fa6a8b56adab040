/*
 * Lists the accounts behind one phone, each shown as name and login. On a pick, it repeats the
 * mobile login with the chosen account's id added to the stored login parameters. show puts the
 * title, the login parameters and the accounts in the arguments, and onCreateDialog reads them
 * back. A successful login is saved with TokenStore first and then goes to the callback; without a
 * callback, the dialog shows a toast and finishes the activity instead.
 */
package com.meituan.epassport.base.login.mobileswitch;

import android.app.Activity;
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

import java.util.ArrayList;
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
        dialog.callback = callback;
        // The login and its accounts go into the arguments, so a dialog recreated by the system
        // reads them back. The callback is not kept; a recreated dialog toasts and finishes instead.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putSerializable("mobileInfo", mobileInfo);
        // Copied into an ArrayList, which is Serializable, so it can go into the Bundle.
        args.putSerializable("accounts", new ArrayList<>(response.getAccounts()));
        dialog.setArguments(args);
        dialog.show(fm, "mobileSwitch");
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null title falls back to the SDK's choose-account text.
        String title = getArguments().getString("title");
        mobileInfo = (MobileInfoNew) getArguments().getSerializable("mobileInfo");
        accounts = (List<MobileSwitchResponse.SwitchAccount>) getArguments().getSerializable("accounts");
        String[] names = new String[accounts.size()];
        // Each entry reads "name (login)", in the order the response listed the accounts.
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).getName() + " (" + accounts.get(i).getLogin() + ")";
        }
        return new AlertDialog.Builder(getContext())
                .setTitle(title != null ? title : getString(R.string.epassport_choose_account))
                .setItems(names, (d, which) -> login(accounts.get(which)))
                .create();
    }

    private void login(MobileSwitchResponse.SwitchAccount account) {
        // Taken at the moment of the pick, because picking from the list closes the dialog and the
        // handlers below run later.
        final Context context = getActivity();
        Map<String, String> params = mobileInfo.createPostMap();
        // The same parameters as the first login, plus the picked account's id.
        params.put("bizAcctId", String.valueOf(account.getBizAcctId()));
        EPassportBaseApiService.getInstance().mobileLogin(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Stored before the callback runs, so the callback already finds it as the
                    // current token.
                    TokenStore.saveToken(response.getData());
                    if (callback != null) {
                        callback.onSwitchSuccess(response.getData());
                    } else if (context instanceof Activity) {
                        ToastUtils.showToast(context, context.getString(R.string.epassport_login_success));
                        ((Activity) context).finish();
                    }
                }, error -> {
                    // Only server errors are shown as a toast; other failures show nothing.
                    if (error instanceof ServerException) {
                        ToastUtils.showToast(context, ((ServerException) error).getErrorMessage());
                    }
                });
    }
}
