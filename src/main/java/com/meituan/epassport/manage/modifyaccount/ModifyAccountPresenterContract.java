/*
 * Marks the account-change presenter, and every method comes from BasePresenter.
 */
package com.meituan.epassport.manage.modifyaccount;

import com.meituan.epassport.base.BasePresenter;

public interface ModifyAccountPresenterContract extends BasePresenter {

}
