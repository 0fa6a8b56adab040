/*
 * Adds goBack to BaseView; the presenter calls it on submission error code 2002.
 */
package com.meituan.epassport.manage.customerv2.verification;

import com.meituan.epassport.base.ui.BaseView;

public interface FaceVerificationView extends BaseView {
    void goBack();
}
