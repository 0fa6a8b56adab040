package com.sankuai.meituan.mtmallbiz.home;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.c.k;
import android.util.AttributeSet;

public final class MainTabLayout extends TabLayout {

    /**
     * Static, so all MainTabLayout instances share one pool.
     */
    private static final k.a_2<PermissionTab> TAB_POOL = new k.c<>(16);

    public MainTabLayout(Context context) {
        super(context);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every tab this layout creates is a PermissionTab, either reused from the pool or new.
     */
    @Override
    protected f b() {
        final PermissionTab tab = TAB_POOL.a();
        return tab == null ? new PermissionTab() : tab;
    }

    @Override
    protected boolean b(f tab) {
        if (tab instanceof PermissionTab) {
            // Only PermissionTab instances return to the pool. Any other tab returns true without
            // pooling.
            return TAB_POOL.a((PermissionTab) tab);
        }
        return true;
    }
}
