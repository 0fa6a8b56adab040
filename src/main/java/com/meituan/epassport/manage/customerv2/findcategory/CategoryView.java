/*
 * View contract for the category lookup: beyond BaseView's loading hooks, it receives the category
 * or the failure.
 */
package com.meituan.epassport.manage.customerv2.findcategory;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;

public interface CategoryView extends BaseView {
        void showError(Throwable e);

        void showCategory(CategoryInfo data);
}
