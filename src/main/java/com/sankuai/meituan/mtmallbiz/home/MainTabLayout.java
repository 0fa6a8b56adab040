/*
 * Replaces TabLayout's tab pooling with a static pool of at most 16 PermissionTab objects. Every
 * tab this layout creates is a PermissionTab, reused from the pool when one is available.
 */
package com.sankuai.meituan.mtmallbiz.home;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pools;
import android.util.AttributeSet;

public final class MainTabLayout extends TabLayout {

    private static final Pools.Pool<PermissionTab> TAB_POOL = new Pools.SynchronizedPool<>(16);

    public MainTabLayout(Context context) {
        super(context);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Tab createTabFromPool() {
        final PermissionTab tab = TAB_POOL.acquire();
        return tab == null ? new PermissionTab() : tab;
    }

    @Override
    protected boolean releaseFromTabPool(Tab tab) {
        if (tab instanceof PermissionTab) {
            // release returns false when the pool is full. Tabs of other types are reported as
            // released without being pooled.
            return TAB_POOL.release((PermissionTab) tab);
        }
        return true;
    }
}
