/*
 * Declares the view callbacks that AccountPresenter drives when it sends an SMS and loads accounts
 * by phone.
 */
package com.meituan.epassport.manage.forgot.contract;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.forgot.model.AccInfo;

public interface AccountContract {

    interface View2 extends BaseView {

        /**
         * The presenter needs this to hand an activity to the error retry helper.
         */
        @Override
        FragmentActivity getFragmentActivity();

        void showSendSuccess();

        void showAccountList(AccInfo data);

        void showSendError(Throwable e);

        void showAccountListError(Throwable e);
    }
}
