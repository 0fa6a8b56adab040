/*
 * Adds no members to BasePresenter; it only names the device-management presenter type.
 */
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.BasePresenter;

public interface DeviceManagePresenterContract extends BasePresenter {

}
