package com.meituan.epassport.manage.customerv2.viewModel;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.f;

import com.meituan.epassport.manage.customer.AuthFlowType;

/**
 * Static entry point to the FindAccountViewModel of a fragment. Callers share values only when
 * they pass fragments with the same ViewModel store.
 */
public class CustomerViewModel {


    /**
     * Copies into the fragment's instance. findCategory, legalPersonName and hideLegalPersonInfo
     * are not copied and keep their current values; the source must be non-null.
     */
    public static void copyFields(f fragment, FindAccountViewModel customerViewModel) {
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

    public static void setAccountId(f fragment, String accountId) {
        getViewModel(fragment).setAccountId(accountId);
    }

    public static String getAccountId(f fragment) {
        return getViewModel(fragment).getAccountId();
    }

    public static void setLogin(f fragment, String login) {
        getViewModel(fragment).setLogin(login);
    }

    public static String getLogin(f fragment) {
        return getViewModel(fragment).getLogin();
    }

    public static void setCheckType(f fragment, int type) {
        getViewModel(fragment).setCheckType(type);
    }

    /**
     * Returns 0 if nothing was set for this fragment.
     */
    public static int getCheckType(f fragment) {
        return getViewModel(fragment).getCheckType();
    }

    public static void setCustomerId(f fragment, String customerId) {
        getViewModel(fragment).setCustomerId(customerId);
    }

    public static void setCustomerName(f fragment, String customerName) {
        getViewModel(fragment).setCustomerName(customerName);
    }

    public static void setPhone(f fragment, String phone) {
        getViewModel(fragment).setPhone(phone);
    }

    public static AuthFlowType getWorkType(f fragment) {
        return getViewModel(fragment).getWorkType();
    }

    public static void setFindCategory(f fragment, String category) {
        getViewModel(fragment).setFindCategory(category);
    }

    public static String getFindCategory(f fragment) {
        return getViewModel(fragment).getFindCategory();
    }

    public static void setLegalPersonName(f fragment, String legalPersonName) {
        getViewModel(fragment).setLegalPersonName(legalPersonName);
    }

    public static String getLegalPersonName(f fragment) {
        return getViewModel(fragment).getLegalPersonName();
    }
    public static void setHideLegalPersonInfo(f fragment,boolean isHide) {
        getViewModel(fragment).setHideLegalPersonInfo(isHide);
    }

    /**
     * Returns false if nothing was set for this fragment.
     */
    public static boolean isHideLegalPersonInfo(f fragment) {
        return getViewModel(fragment).isHideLegalPersonInfo();
    }

    /**
     * The first call for a fragment creates the instance, and later calls return the same one
     * until its store is cleared. The fragment must be attached, or ViewModelProviders throws.
     */
    private static FindAccountViewModel getViewModel(f fragment) {
        return ViewModelProviders.of(fragment).get(FindAccountViewModel.class);
    }

}
