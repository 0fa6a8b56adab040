package com.meituan.epassport.manage.customer.contract;

import com.meituan.epassport.base.ui.BaseView;

/**
 * A customer-flow step that submits and then moves on to the checking step, or shows why the submit failed.
 */
public interface LoadingView extends BaseView {
    void openCheckingFragment();

    void showSubmitError(Throwable e);
}
