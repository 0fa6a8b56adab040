package com.meituan.epassport.manage.customerv2.verification2;

/**
 * Verification actions the fragment triggers; results come back through VerifyView callbacks.
 */
public interface VerifyPresenter {

    void sendSmsCode(String accountId, String findCategory, int interCode, String phone);

    void submitLegalPersonInfo(String accountId, String findCategory, String smsCode, int interCode,
                               String phone, String name, String idCard);

    void submitPersonInfo(String accountId, String findCategory, String name, String idCard);

    /**
     * Drops the requests still running, so no answer reaches a destroyed view.
     */
    void unsubscribe();
}
