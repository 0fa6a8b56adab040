/*
 * Builds a bottom-aligned vertical panel from an inflated layout that holds a ViewPager, a page
 * indicator and an optional horizontal tab bar. Subclasses supply the tab bar adapter and one
 * pager adapter per page index. Both factories run inside the constructor, so subclass overrides
 * cannot rely on the subclass's own instance fields, which are not yet initialized at that point.
 * The number of tabs decides how many pager adapters are built, with at least one. A tab click
 * swaps the pager's adapter and records `selectedIndex`, which `getCurrentViewPagerAdapter` reads
 * to decide whether the indicator is shown.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ao;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sankuai.xm.base.trace.TraceWrapper;
import com.sankuai.xm.base.util.CollectionUtil;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.common.view.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项面板View
 */

public abstract class OptionView extends LinearLayout {
    protected ViewPager viewPager;
    protected PageIndicator pageIndicator;
    protected RecyclerView tabBar;
    /**
     * Index-aligned with tab positions: entry i is the adapter shown when tab i is selected.
     * Filled once, in the constructor.
     */
    private List<ViewPagerAdapter> pageAdapters = new ArrayList<>();
    private TabBarAdapter tabBarAdapter;

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.BOTTOM);
        setOrientation(VERTICAL);
        inflate(context, R.layout.xm_sdk_send_panel_option_view, this);

        viewPager = (ViewPager) findViewById(R.id.option_view_pager);
        pageIndicator = (PageIndicator) findViewById(R.id.option_view_indicator);
        tabBar = (RecyclerView) findViewById(R.id.option_view_tab);

        // Defaults to 1, so a single adapter for index 0 is still created when there is no tab bar
        // or it is empty. A tab adapter with 3 items yields `createViewPagerAdapter(0)`, `(1)` and
        // `(2)`.
        int pageSize = 1;
        TabBarAdapter adapter = createTabBarAdapter();
        if (adapter != null) {
            tabBarAdapter = adapter;
            tabBar.setVisibility(View.VISIBLE);
            tabBar.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
            tabBar.setLayoutManager(layoutManager);
            tabBar.setAdapter(tabBarAdapter);
            if (tabBarAdapter.getItemCount() > 0) {
                pageSize = tabBarAdapter.getItemCount();
            }
        } else {
            tabBar.setVisibility(View.GONE);
        }

        for (int i = 0; i < pageSize; ++i) {
            pageAdapters.add(createViewPagerAdapter(i));
        }

        if (!CollectionUtil.isEmpty(pageAdapters)) {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setPageMargin(UiUtils.dp2px(context, 16.0F));
            // The first page adapter is shown initially whatever tab ends up selected; a tab click
            // replaces it.
            viewPager.setAdapter(pageAdapters.get(0));
        } else {
            viewPager.setVisibility(View.GONE);
        }

        // At construction with a tab bar, `selectedIndex` is still -1, so
        // `getCurrentViewPagerAdapter` returns null. `shouldHideIndicator` then returns false and
        // the indicator starts visible.
        pageIndicator.setViewPager(viewPager);
        ((View) pageIndicator).setVisibility(shouldHideIndicator() ? View.GONE : View.VISIBLE);
        ao animator = (ao) tabBar.getItemAnimator();
        animator.a(false);
    }

    /**
     * Returning null hides the tab bar and leaves a single page adapter.
     */
    protected abstract TabBarAdapter createTabBarAdapter();

    /**
     * Called once per index from 0 to the tab count minus one, or only for 0 without tabs.
     */
    protected abstract ViewPagerAdapter createViewPagerAdapter(int pageIndex);

    public TabBarAdapter getTabBarAdapter() {
        return tabBarAdapter;
    }

    /**
     * With a tab bar, this returns null until a tab is selected or when the index falls outside
     * `pageAdapters`. Without a tab bar, it returns the first adapter.
     */
    public ViewPagerAdapter getCurrentViewPagerAdapter() {
        if (getTabBarAdapter() != null) {
            int selectedIndex = getTabBarAdapter().getSelectedIndex();
            if (selectedIndex >= 0 && selectedIndex < pageAdapters.size()){
                return pageAdapters.get(selectedIndex);
            }
        } else if (pageAdapters.size() > 0) {
            return pageAdapters.get(0);
        }
        return null;
    }

    /**
     * Hides only when an adapter exists and has fewer than two pages; a null adapter keeps the
     * indicator visible.
     */
    protected boolean shouldHideIndicator() {
        ViewPagerAdapter adapter = getCurrentViewPagerAdapter();
        return adapter != null && adapter.getCount() < 2;
    }

    /**
     * Inner (non-static) class, so click handling can reach the enclosing view's pager, page
     * adapters and indicator. A `selectedIndex` of -1 means no tab is selected yet.
     */
    public class TabBarAdapter extends BaseTabAdapter {
        int selectedIndex = -1;

        public int getSelectedIndex() {
            return selectedIndex;
        }

        @Override
        public TabAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            TabAdapter.ViewHolder holder = super.onCreateViewHolder(parent, position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pager adapter is reset before the change check, so clicking the
                    // already-selected tab still reinstalls its adapter.
                    viewPager.setAdapter(pageAdapters.get(holder.d()));
                    int selected = holder.d();
                    // `c` is called for the previous position (skipped when it is -1) and for the
                    // new one, only when the selection actually changes. The indicator's
                    // visibility is then recomputed for the new adapter's page count.
                    if (selected != selectedIndex){
                        int last = selectedIndex;
                        selectedIndex = selected;
                        if (last >= 0){
                            c(last);
                        }
                        c(selected);
                        selectedIndex = selected;

                        ((View) pageIndicator).setVisibility(shouldHideIndicator() ? View.GONE : View.VISIBLE);
                    }
                    view.setBackgroundResource(R.color.xm_sdk_panel_bg);
                }
            });
            final View item = holder.itemView;
            // select the first tab once it is laid out
            if (selectedIndex < 0){
                item.post(TraceWrapper.wrap(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.d() == 0) {
                            item.performClick();
                        }
                    }
                }));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final TabAdapter.ViewHolder holder, int i, List<Object> payloads) {
            super.onBindViewHolder(holder, i, payloads);
        }

        @Override
        public void onBindViewHolder(TabAdapter.ViewHolder holder, int i) {
            super.onBindViewHolder(holder, i);
            if (holder != null && holder.itemView != null){
                // Resource 0 clears the background, so a recycled holder does not keep the
                // highlight of a previously selected position.
                holder.itemView.setBackgroundResource(selectedIndex  == holder.d()? R.color.xm_sdk_panel_bg : 0);
            }
        }
    }
}
