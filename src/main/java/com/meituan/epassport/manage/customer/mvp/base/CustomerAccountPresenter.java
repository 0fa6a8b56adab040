package com.meituan.epassport.manage.customer.mvp.base;

import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;

/**
 * Results of looking up the customer (the signed company or person) behind an account whose phone
 * is out of service. The screens take them and hand them on to the presenter that acts on them.
 */
public interface CustomerAccountPresenter {
    default void showCustomerAccountInfo(CustomerAccountInfo info) {
    }

    default void showCustomerAccountInfoError(Throwable error) {
    }

    default void showAccountMobile(String mobile) {
    }

    default void showAccountMobileError(Throwable error) {
    }

    default void showBoundPhone(String phone) {
    }

    default void onCustomerFlowFinish() {
    }
}
