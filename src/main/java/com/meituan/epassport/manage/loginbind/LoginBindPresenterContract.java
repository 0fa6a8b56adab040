/*
 * Marks the presenter type for this screen and adds nothing beyond BasePresenter.
 */
package com.meituan.epassport.manage.loginbind;

import com.meituan.epassport.base.BasePresenter;

public interface LoginBindPresenterContract extends BasePresenter {
}
