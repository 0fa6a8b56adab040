/*
 * The three server calls of the verification flow: two verify requests, with or without
 * legal-person details, and the final submission.
 */
package com.meituan.epassport.manage.customerv2.verification;

public interface VerificationApi {

    void requestVerifyInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber);

    void requestVerify(String accountId, String findCategory);

    void submitVerifyInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIDNumber, String requestCode, String responseCode);
}
