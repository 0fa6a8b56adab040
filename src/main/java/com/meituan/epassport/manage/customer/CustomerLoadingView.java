package com.meituan.epassport.manage.customer;

import com.meituan.epassport.base.ui.BaseView;

/**
 * A step of the customer flow that may hold screens of its own.
 */
public interface CustomerLoadingView extends BaseView {
    /**
     * @return true when the step went back within itself
     */
    boolean onBackPressed();
}
