/*
 * Callbacks that receive either one loaded login-log page or the error that ended the request.
 */
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;

public interface DeviceLogView extends BaseView {

    void onLogLoaded(DeviceLogInfo log);

    void onLogError(Throwable e);
}
