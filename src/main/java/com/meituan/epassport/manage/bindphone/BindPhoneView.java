package com.meituan.epassport.manage.bindphone;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.mvp.base.CustomerAccountPresenter;

import java.util.Map;

/**
 * What BindPhonePresenter tells the bind page (no phone yet) and the rebind page (old phone
 * checked first); each page takes the callbacks of its own steps, the others do nothing.
 */
public interface BindPhoneView extends BaseView, CustomerAccountPresenter {
    /**
     * The new phone is taken by another account; params resent with "forcebind" moves it here.
     */
    void showForceBindDialog(Map<String, String> params, String content);

    void onBindSuccess(String phone, String message);

    default void stopCountdown() {
    }

    default void stopOldSmsCountdown() {
    }

    default void stopSmsCountdown() {
    }

    default void onBindPhoneError(Throwable e) {
    }

    default void onAccountError(Throwable e) {
    }

    default void showBindFailedDialog(Throwable e) {
    }

    default void showBindFailure(Throwable e) {
    }

    default void onUnbindError(Throwable e) {
    }

    default void onVerifySuccess() {
    }

    default void showVerifyError(Throwable e) {
    }

    default void showSmsError(Throwable e) {
    }

    default void showBindPhoneError(Throwable e) {
    }

    default void showChangePhoneError(Throwable e) {
    }

    default void onCustomerInfoLoaded(CustomerAccountInfo info) {
    }

    default void onLoadError(Throwable e) {
    }

    default void onEmptyResult() {
    }

    default void onTextLoaded(String text) {
    }

    default void onRetryError(Throwable e) {
    }

    default void onTimeoutError(Throwable e) {
    }

    default void onMessageLoaded(String text) {
    }

    default void onRefreshStarted() {
    }

    default void onRefreshFinished() {
    }
}
