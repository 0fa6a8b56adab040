/*
 * Keeps AppEnv's session id equal to the current UUID. A change listener covers every later
 * change. If no UUID is ready yet, a one-shot UUID listener and a login listener both keep trying
 * until one supplies a non-empty value.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.aurora.u;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDChangedListener;
import com.meituan.uuid.UUIDListener;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

/**
 * uuid 初始化
 **/
public class UuidInitializer extends u {

    public UuidInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application application) {
        // Registered first so that a change during the lookup below is not missed. Updates that
        // are null, empty or equal to the old UUID are ignored.
        GetUUID.getInstance().registerUUIDChangedListener(new UUIDChangedListener() {
            @Override
            public void notifyChanged(String oldUUID, String newUUID) {
                if (newUUID != null && !TextUtils.isEmpty(newUUID) && !newUUID.equals(oldUUID)) {
                    AppEnv.DeviceInfo.setSessionId(newUUID);
                }
            }
        });

        // A non-empty UUID is stored right away, and the method returns without adding the
        // fallback listeners.
        String uuid = GetUUID.getInstance().getUUID(application);
        if (uuid == null || TextUtils.isEmpty(uuid)) {
            GetUUID.getInstance().registerUUIDListener(new UUIDListener() {
                @Override
                public void notify(Context context, String newUUID) {
                    if (newUUID != null && !TextUtils.isEmpty(newUUID)) {
                        AppEnv.DeviceInfo.setSessionId(newUUID);
                        // Unregisters itself after the first non-empty UUID, so later UUIDs reach
                        // AppEnv only through the change listener.
                        GetUUID.getInstance().unregisterUUIDListener(this);
                    }
                }
            });
        } else {
            AppEnv.DeviceInfo.setSessionId(uuid);
            return;
        }

        // 登录后重新获取 uuid
        UserCenter2.getInstance().addListener(new UserCenter2.LoginStateListener() {
            @Override
            public void onLoginStateChanged(boolean loginState) {
                if (!loginState) {
                    return;
                }
                String uuid = GetUUID.getInstance().getUUID(application);
                if (uuid != null && !TextUtils.isEmpty(uuid)) {
                    AppEnv.DeviceInfo.setSessionId(uuid);
                    UserCenter2.getInstance().removeListener(this);
                }
            }
        });
    }
}
