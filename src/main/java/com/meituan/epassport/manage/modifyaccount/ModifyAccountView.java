/*
 * Callbacks used by the account presenter: one pair for loading the current account and one pair
 * for the result of the login change.
 */
package com.meituan.epassport.manage.modifyaccount;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.forgot.model.BizInfoResult;

public interface ModifyAccountView extends BaseView {

    void showAccountInfo(BizInfoResult bizAccountInfo);

    void showAccountInfoError(Throwable error);

    void onAccountModified();

    void onModifyAccountError(Throwable error);

}
