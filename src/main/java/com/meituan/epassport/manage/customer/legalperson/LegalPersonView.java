/*
 * Receives the legal-person step's outcomes: the stored name to prefill, a verification result,
 * and separate load and verify errors, plus the loading methods it inherits.
 */
package com.meituan.epassport.manage.customer.legalperson;

import com.meituan.epassport.manage.customer.contract.LoadingView;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;

/**
 * Description：法人信息验证 view
 */
public interface LegalPersonView extends LoadingView {

    void showLegalPersonInfo(LegalPersonInfo info);

    void showVerifyResult(LegalPersonResultInfo resultInfo);

    void showLoadError(Throwable e);

    void showVerifyError(Throwable e);
}
