/*
 * Declares the view callbacks that MaskPhonePresenter drives when it shows a masked mobile, sends
 * an SMS and verifies its code.
 */
package com.meituan.epassport.manage.forgot.contract;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.customer.mvp.base.CustomerAccountPresenter;

public interface MaskPhoneContract {
    interface View2 extends BaseView, CustomerAccountPresenter {

        void showSmsSent();

        void showSmsError(Throwable e);

        void showVerifySuccess();

        void showMaskError(Throwable e);

        void showMaskMobile(String maskMobile);

        void showVerifyError(Throwable e);

        /**
         * Used when a failed mask or SMS request is handed to the error retry helper.
         */
        @Override
        FragmentActivity getFragmentActivity();
    }
}
