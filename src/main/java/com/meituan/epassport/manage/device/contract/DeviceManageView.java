/*
 * Callbacks for a device-management screen: one success and error pair for loading device
 * information, and another for logging a device out.
 */
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;

public interface DeviceManageView extends BaseView {

    void onManageInfoLoaded(DeviceManageInfo deviceManageInfo);

    void onLogoutSuccess();

    void onManageInfoError(Throwable e);

    void onLogoutError(Throwable e);

}
