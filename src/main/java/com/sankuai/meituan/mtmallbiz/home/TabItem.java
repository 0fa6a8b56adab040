package com.sankuai.meituan.mtmallbiz.home;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

public class TabItem {

    public final String tag;
    public final Fragment fragment;
    public final TabLayout.Tab tab;

    public TabItem(@NonNull String tag, @NonNull Fragment fragment, @NonNull TabLayout.Tab tab) {
        this.tag = tag;
        this.fragment = fragment;
        this.tab = tab;
    }

    public boolean isTab(TabLayout.Tab tab) {
        return this.tab == tab;
    }

}
