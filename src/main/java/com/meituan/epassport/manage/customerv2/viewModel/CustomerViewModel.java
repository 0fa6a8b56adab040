/*
 * Static shortcuts that read and write fields of the one FindAccountViewModel held by a
 * FragmentActivity, so every screen hosted by that activity sees the same account-recovery state.
 * Each call looks the instance up again through getViewModel, which creates it on first use and
 * then returns that same object for the activity's lifetime, including across configuration
 * changes. copyFields moves a separately held FindAccountViewModel into that shared instance.
 */
package com.meituan.epassport.manage.customerv2.viewModel;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.manage.customer.AuthFlowType;

public class CustomerViewModel {


    /**
     * Overwrites ten fields of the activity's instance with those of customerViewModel, nulls
     * included. findCategory, legalPersonName and hideLegalPersonInfo are not copied and keep
     * whatever the activity's instance already held. If customerViewModel is that same instance,
     * every set writes back its own value.
     */
    public static void copyFields(FragmentActivity fragment, FindAccountViewModel customerViewModel) {
        FindAccountViewModel findAccountViewModel = getViewModel(fragment);
        findAccountViewModel.setAccountId(customerViewModel.getAccountId());
        findAccountViewModel.setPassword(customerViewModel.getPassword());
        findAccountViewModel.setCustomerId(customerViewModel.getCustomerId());
        findAccountViewModel.setCustomerName(customerViewModel.getCustomerName());
        findAccountViewModel.setCheckType(customerViewModel.getCheckType());
        findAccountViewModel.setWorkType(customerViewModel.getWorkType());
        findAccountViewModel.setResponseCode(customerViewModel.getResponseCode());
        findAccountViewModel.setRequestCode(customerViewModel.getRequestCode());
        findAccountViewModel.setPhone(customerViewModel.getPhone());
        findAccountViewModel.setLogin(customerViewModel.getLogin());
    }

    public static void setAccountId(FragmentActivity fragment, String accountId) {
        getViewModel(fragment).setAccountId(accountId);
    }

    public static String getAccountId(FragmentActivity fragment) {
        return getViewModel(fragment).getAccountId();
    }

    public static void setLogin(FragmentActivity fragment, String login) {
        getViewModel(fragment).setLogin(login);
    }

    public static String getLogin(FragmentActivity fragment) {
        return getViewModel(fragment).getLogin();
    }

    public static void setCheckType(FragmentActivity fragment, int type) {
        getViewModel(fragment).setCheckType(type);
    }

    /**
     * Returns 0 when nothing was stored, which is the int field's default.
     */
    public static int getCheckType(FragmentActivity fragment) {
        return getViewModel(fragment).getCheckType();
    }

    public static void setCustomerId(FragmentActivity fragment, String customerId) {
        getViewModel(fragment).setCustomerId(customerId);
    }

    public static void setCustomerName(FragmentActivity fragment, String customerName) {
        getViewModel(fragment).setCustomerName(customerName);
    }

    public static void setPhone(FragmentActivity fragment, String phone) {
        getViewModel(fragment).setPhone(phone);
    }

    /**
     * Returns null until a work type has been stored, since copyFields is the only path in this
     * class that sets it.
     */
    public static AuthFlowType getWorkType(FragmentActivity fragment) {
        return getViewModel(fragment).getWorkType();
    }

    public static void setFindCategory(FragmentActivity fragment, String category) {
        getViewModel(fragment).setFindCategory(category);
    }

    public static String getFindCategory(FragmentActivity fragment) {
        return getViewModel(fragment).getFindCategory();
    }

    public static void setLegalPersonName(FragmentActivity fragment, String legalPersonName) {
        getViewModel(fragment).setLegalPersonName(legalPersonName);
    }

    public static String getLegalPersonName(FragmentActivity fragment) {
        return getViewModel(fragment).getLegalPersonName();
    }
    public static void setHideLegalPersonInfo(FragmentActivity fragment,boolean isHide) {
        getViewModel(fragment).setHideLegalPersonInfo(isHide);
    }

    public static boolean isHideLegalPersonInfo(FragmentActivity fragment) {
        return getViewModel(fragment).isHideLegalPersonInfo();
    }

    /**
     * ViewModelProviders.of(activity) scopes the lookup to the activity's ViewModelStore, so
     * repeated calls from any of its fragments return one shared instance rather than a fresh one.
     */
    private static FindAccountViewModel getViewModel(FragmentActivity fragment) {
        return ViewModelProviders.of(fragment).get(FindAccountViewModel.class);
    }

}
