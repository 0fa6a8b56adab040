/*
 * Declares the view callbacks that SmsPresenter drives; the activity getter feeds its error retry
 * helper.
 */
package com.meituan.epassport.manage.forgot.contract;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.ui.BaseView;

public interface SmsContract {
    interface View2 extends BaseView {

        void showSmsSent();

        void showSmsError(Throwable e);

        @Override
        FragmentActivity getFragmentActivity();
    }
}
