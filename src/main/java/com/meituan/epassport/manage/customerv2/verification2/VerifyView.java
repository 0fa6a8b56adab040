/*
 * Callbacks through which the verification presenter reports a sent SMS code, SMS errors and
 * verification errors.
 */
package com.meituan.epassport.manage.customerv2.verification2;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.customerv2.findcategory.ErrorListener;

public interface VerifyView extends BaseView, ErrorListener {

    void onSmsSent();

    void showSmsError(Throwable error);

    void onVerifyError(Throwable error);

}
