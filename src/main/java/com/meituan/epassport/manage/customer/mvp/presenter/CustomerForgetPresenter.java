/*
 * Turns a customer lookup answer into navigation. Nothing happens when the activity is no longer
 * valid, and a toast shows when no records came back. One record launches the find-account flow
 * with this presenter's flow type straight away. Several records open a bottom chooser dialog, and
 * a tap there dismisses it and launches the flow for the tapped account. Lookup errors show a
 * toast only when they are a ServerException and the activity is still valid; any other error
 * shows nothing.
 */
package com.meituan.epassport.manage.customer.mvp.presenter;

import android.support.v4.app.FragmentManager;

import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.CustomerNavigator;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.AuthFlowType;
import com.meituan.epassport.manage.customer.mvp.base.BaseCustomerPresenter;
import com.meituan.epassport.manage.customer.mvp.base.CustomerAccountPresenter;
import com.meituan.epassport.manage.customerv2.AccountChooserDialog;

import java.util.List;

/**
 * What a find-password or rebind screen does with the customer records of an account whose phone
 * is out of service: it opens the customer find-account flow for the account (chosen first when
 * the records list several).
 */
public class CustomerForgetPresenter implements CustomerAccountPresenter {
    private final BaseView view;
    private final AuthFlowType flowType;

    public CustomerForgetPresenter(BaseView view, BaseCustomerPresenter presenter, AuthFlowType flowType,
                                   FragmentManager fragmentManager) {
        this.view = view;
        this.flowType = flowType;
    }

    @Override
    public void showCustomerAccountInfo(CustomerAccountInfo info) {
        // Checked first because the answer may arrive after the screen closed, and every later
        // step uses the activity.
        if (ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            return;
        }
        // A null info, a null list and an empty list all end the same way, with the not-found
        // toast.
        List<CustomerAccountInfo.AccountInfo> accounts = info == null ? null : info.getCustomerAcctInfos();
        if (accounts == null || accounts.isEmpty()) {
            ToastUtils.showToast(view.getFragmentActivity(), view.getFragmentActivity().getString(R.string.epassport_customer_not_found));
            return;
        }
        // Example: a list of one account skips the dialog, while a list of two or more shows it.
        if (accounts.size() == 1) {
            CustomerNavigator.launch(view.getFragmentActivity(), flowType, accounts.get(0));
            return;
        }
        AccountChooserDialog dialog = new AccountChooserDialog(view.getFragmentActivity(), R.style.BottomDialogs);
        dialog.setAccounts(accounts);
        dialog.setOnAccountSelectedListener(account -> {
            // The dialog is dismissed before the launch, so it is not left over the screen when
            // the flow opens.
            dialog.dismiss();
            CustomerNavigator.launch(view.getFragmentActivity(), flowType, account);
        });
        dialog.show();
    }

    @Override
    public void showCustomerAccountInfoError(Throwable error) {
        if (error instanceof ServerException && !ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            ToastUtils.showToast(view.getFragmentActivity(), ((ServerException) error).getErrorMessage());
        }
    }
}
