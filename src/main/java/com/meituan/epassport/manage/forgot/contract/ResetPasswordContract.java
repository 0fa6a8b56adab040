/*
 * Declares the success and error callbacks that ResetPasswordPresenter uses for both reset paths.
 */
package com.meituan.epassport.manage.forgot.contract;

import com.meituan.epassport.base.ui.BaseView;

public interface ResetPasswordContract {

    interface View2 extends BaseView {
        void showResetSuccess();

        void showResetError(Throwable e);
    }

}
