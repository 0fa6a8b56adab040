/*
 * Callbacks the model uses: BaseView's loading hooks, ErrorListener's onError2 for submission
 * failures, and showYodaError for verify failures.
 */
package com.meituan.epassport.manage.customerv2.verification;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.customerv2.findcategory.ErrorListener;

public interface VerificationPresenterView extends BaseView, ErrorListener {
    void showYodaError(Throwable e);
}
