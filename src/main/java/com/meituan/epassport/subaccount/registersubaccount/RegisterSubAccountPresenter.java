/*
 * Presenter contract for sub-account registration; it adds nothing to BasePresenter.
 */
package com.meituan.epassport.subaccount.registersubaccount;

import com.meituan.epassport.base.BasePresenter;

public interface RegisterSubAccountPresenter extends BasePresenter {
}
