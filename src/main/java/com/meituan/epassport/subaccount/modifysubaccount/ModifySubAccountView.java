/*
 * Callbacks the presenter drives: showInfo for loaded data, showModifyError for info-load
 * failures, and onModifySuccess and showUpdateError for the modify outcome.
 */
package com.meituan.epassport.subaccount.modifysubaccount;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.subaccount.modifysubaccount.model.SubAccountInfo;

public interface ModifySubAccountView extends BaseView {
    void showInfo(SubAccountInfo subAccountInfo);
    void showModifyError(Throwable throwable);
    void onModifySuccess();
    void showUpdateError(Throwable throwable);
}
