/*
 * Adds no members to BasePresenter; it only names the login-log presenter type.
 */
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.BasePresenter;

public interface DeviceLogPresenterContract extends BasePresenter {


}
