/*
 * Presenter contract that adds nothing to BasePresenter.
 */
package com.meituan.epassport.subaccount.modifysubaccount;

import com.meituan.epassport.base.BasePresenter;

public interface ModifySubAccountPresenterContract extends BasePresenter {

}
