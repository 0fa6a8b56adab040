package com.sankuai.meituan.mtmallbiz.home;

import android.support.design.widget.TabLayout;

import com.sankuai.meituan.mtmallbiz.account2.AuthManager;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionTab extends TabLayout.Tab {

    private static final AtomicInteger pendingTabIndex = new AtomicInteger(0);

    private final Runnable grantedAction = this::onPermissionGranted;
    private final Runnable deniedAction = this::onPermissionDenied;

    private void onPermissionGranted() {
        if (getPosition() == pendingTabIndex.get()) {
            super.select();
            Logger.i("MainTab", "获取权限成功::tabIndex=" + getPosition());
        } else {
            Logger.i("MainTab", "获取权限成功，但已切换其他tab，取消选中:: "+getPosition());
        }
    }

    private void onPermissionDenied() {
        Logger.i("MainTab", "获取权限失败::tabIndex=" + getPosition());
    }

    // Tabs 1 to 3 are only selected once their permission check succeeds
    @Override
    public void select() {
        int tabIndex = getPosition();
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
                super.select();
            }
        }
    }

}
