/*
 * Declares the legal-person step's presenter operations: loading the stored name, verifying
 * entered details, and submitting the verified result.
 */
package com.meituan.epassport.manage.customer.legalperson;

import com.meituan.epassport.base.BasePresenter;

/**
 * Description：法人校验 Presenter
 */
public interface LegalPersonPresenter extends BasePresenter {

    void loadLegalPersonInfo(String pNo);

    void verifyLegalPersonInfo2(String pNo, String name, String idNo, String phone);

    void submitLegalPersonInfo(String accountId, String pNo, String code, int type, boolean forgetPassword);
}
