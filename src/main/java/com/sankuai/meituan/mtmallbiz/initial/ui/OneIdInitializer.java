/*
 * Starts the OneId handler and copies each non-empty device id it reports into AppEnv.DeviceInfo.
 * It also derives an open id there through setDeviceId. The first id comes from a one-time
 * getOneId callback, and later changes arrive through a registered change listener. Both callbacks
 * run the same handling.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.meituan.android.aurora.u;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.sankuai.meituan.mtmallbiz.AppEnv;

/**
 * OneId 初始化
 * 设备唯一标识
 * DeviceId
 * Open Id
 **/
public class OneIdInitializer extends u {

    public OneIdInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application application) {
        OneIdHandler oneIdHandler = OneIdHandler.getInstance(application);
        oneIdHandler.init();

        // Null or empty ids are dropped, so AppEnv keeps its previous device id and open id.
        oneIdHandler.getOneId(new IOneIdCallback() {
            @Override
            public void call(String deviceId) {
                if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                    return;
                }
                AppEnv.DeviceInfo.setDeviceId(deviceId);
                setDeviceId(application, deviceId);
            }
        });


        // Repeats the getOneId handling for every later change, so AppEnv follows the latest id
        // the handler reports.
        oneIdHandler.registerOneIdChangeListener(new IOneIdCallback() {
            @Override
            public void call(String deviceId) {
                if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                    return;
                }
                AppEnv.DeviceInfo.setDeviceId(deviceId);
                setDeviceId(application, deviceId);
            }
        });

        oneIdHandler.registerActivityLifecycleCallback(application, false);
    }

    private void setDeviceId(Application application, String deviceId) {
        // On Android 10 (Q) and above, the open id mirrors the device id, with "DeviceId0" used
        // for an empty one. Below Q it comes from n.b(application) and does not use the device id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppEnv.DeviceInfo.setOpenId(TextUtils.isEmpty(deviceId) ? "DeviceId0" : deviceId);
        } else {
            AppEnv.DeviceInfo.setOpenId(com.sankuai.common.utils.n.b(application));
        }
    }
}
