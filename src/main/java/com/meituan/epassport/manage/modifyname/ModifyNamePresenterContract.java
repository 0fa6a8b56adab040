/*
 * Marks the contact-name presenter, and every method comes from BasePresenter.
 */
package com.meituan.epassport.manage.modifyname;

import com.meituan.epassport.base.BasePresenter;

public interface ModifyNamePresenterContract extends BasePresenter {

}
