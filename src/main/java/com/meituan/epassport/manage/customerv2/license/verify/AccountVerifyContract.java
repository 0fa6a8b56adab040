/*
 * Declares the three license verification requests, keyed by account id, find category and
 * sequence, which AccountVerifyPresenter implements.
 */
package com.meituan.epassport.manage.customerv2.license.verify;

public interface AccountVerifyContract  {

    void findVerify(String accountId, String findCategory);

    void requestLicenseQrCode(String sequence);

    void submitVerify(String accountId, String findCategory, String sequence);
}
