package com.meituan.epassport.manage.customer.mvp.base;

import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;

/**
 * Results of looking up the customer (the signed company or person) behind an account whose phone
 * is out of service. Screens and the presenter that acts on the result take them under different
 * names; each default hands on to the next name, so the one an implementer overrides runs.
 */
public interface CustomerAccountPresenter {
    default void showCustomerAccountInfo(CustomerAccountInfo info) {
        showCustomerInfo(info);
    }

    default void showCustomerInfo(CustomerAccountInfo info) {
        onCustomerInfo(info);
    }

    default void onCustomerInfo(CustomerAccountInfo info) {
        handleCustomerInfo(info);
    }

    default void handleCustomerInfo(CustomerAccountInfo info) {
    }

    default void showCustomerAccountInfoError(Throwable error) {
        onCustomerLoadError(error);
    }

    default void onCustomerLoadError(Throwable error) {
        onCustomerError(error);
    }

    default void onCustomerError(Throwable error) {
        handleCustomerError(error);
    }

    default void handleCustomerError(Throwable error) {
    }

    default void showAccountMobile(String mobile) {
        onCustomerCodeSent(mobile);
    }

    default void onCustomerCodeSent(String mobile) {
        onCustomerMessage(mobile);
    }

    default void onCustomerMessage(String message) {
        handleCustomerMessage(message);
    }

    default void handleCustomerMessage(String message) {
    }

    default void showAccountMobileError(Throwable error) {
        onCustomerVerifyError(error);
    }

    default void onCustomerVerifyError(Throwable error) {
        onCustomerFailure(error);
    }

    default void onCustomerFailure(Throwable error) {
        handleCustomerFailure(error);
    }

    default void handleCustomerFailure(Throwable error) {
    }

    default void showBoundPhone(String phone) {
        onCustomerVerifyResult(phone);
    }

    default void onCustomerVerifyResult(String phone) {
        onCustomerNotice(phone);
    }

    default void onCustomerNotice(String notice) {
        handleCustomerNotice(notice);
    }

    default void handleCustomerNotice(String notice) {
    }

    default void onCustomerFlowFinish() {
        onCustomerDone();
    }

    default void onCustomerDone() {
        onCustomerRefresh();
    }

    default void onCustomerRefresh() {
        handleCustomerRefresh();
    }

    default void handleCustomerRefresh() {
    }
}
