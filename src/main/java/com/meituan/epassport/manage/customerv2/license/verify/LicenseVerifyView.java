/*
 * Results the license verification screen receives: one success callback, plus three error
 * callbacks, each fed by a single AccountVerifyPresenter request.
 */
package com.meituan.epassport.manage.customerv2.license.verify;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.customerv2.findcategory.ErrorListener;

public interface LicenseVerifyView extends BaseView, ErrorListener {
    void onSubmitSuccess();
    void onQrCodeFailed(Throwable throwable);
    void onLicenseNotFound(Throwable throwable);
    void onSubmitError(Throwable throwable);
}
