package com.sankuai.meituan.mtmallbiz.home;

import android.support.design.widget.TabLayout;

import com.sankuai.meituan.mtmallbiz.account2.AuthManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionTab extends TabLayout.f {

    private static final AtomicInteger pendingTabIndex = new AtomicInteger(0);

    private final Runnable grantedAction = this::onPermissionGranted;
    private final Runnable deniedAction = this::onPermissionDenied;

    private void onPermissionGranted() {
        if (c() == pendingTabIndex.get()) {
            super.e();
            Logger.i("MainTab", "获取权限成功::tabIndex=" + c());
        } else {
            Logger.i("MainTab", "获取权限成功，但已切换其他tab，取消选中:: "+c());
        }
    }

    private void onPermissionDenied() {
        Logger.i("MainTab", "获取权限失败::tabIndex=" + c());
    }

    // Tabs 1 to 3 are only selected once their permission check succeeds
    @Override
    public void e() {
        int tabIndex = c();
        pendingTabIndex.set(tabIndex);
        switch (tabIndex) {
            case 1: {
                AuthManager.getInstance().checkPermission("xiaoxi", grantedAction, deniedAction);
                break;
            }
            case 2: {
                AuthManager.getInstance().checkPermission("shujuzhongxin", grantedAction, deniedAction);
                break;
            }
            case 3: {
                AuthManager.getInstance().checkPermission("wode", grantedAction, deniedAction);
                break;
            }
            default: {
                super.e();
            }
        }
    }

}
