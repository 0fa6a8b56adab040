/*
 * Callbacks the find-account presenter uses to hand lookup and category results or errors back to
 * the screen. Loading display and activity access come from BaseView.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;

import java.util.List;

public interface FindAccountView extends BaseView {


    void onAccountsFound(List<CustomerAccountInfo.AccountInfo> accountInfos);

    void onAccountError(Throwable error);

    void onCategoryLoaded(CategoryInfo categoryInfo);

    void onCategoryError(Throwable error);

}
