/*
 * Callbacks the registration presenter uses to report a created sub-account, or the failure that
 * ended the request.
 */
package com.meituan.epassport.subaccount.registersubaccount;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.subaccount.registersubaccount.model.SubAccountModel;

public interface RegisterSubAccountView extends BaseView {
    void onRegisterSuccess(SubAccountModel response);

    void onRegisterError(Throwable throwable);
}
