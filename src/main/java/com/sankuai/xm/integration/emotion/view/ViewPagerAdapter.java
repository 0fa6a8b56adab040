/*
 * Splits a flat item list into ViewPager pages, each a vertical RecyclerView grid of columns ×
 * rows cells. The pager gets its page total from getCount, and instantiateItem builds a grid whose
 * inner adapter maps local cell positions back into the shared list using the page offset.
 * Subclasses build cell holders in createItem and fill them in bindItem. markPendingRefresh makes
 * existing pages be recreated on the next notify.
 */
package com.sankuai.xm.integration.emotion.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.base.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 泛型 D 为分页数据对象，H 为每页中 Item 的 holder 对象
 */
public abstract class ViewPagerAdapter<D, H extends RecyclerView.ViewHolder> extends PagerAdapter {

    private int columns = 1;
    private int rows = 1;
    /**
     * Number of upcoming getItemPosition calls that must still answer POSITION_NONE.
     */
    private int pendingRefresh = 0;

    private final List<D> items = new ArrayList<>();

    public List<D> getItems() {
        return items;
    }

    private class GridPageAdapter extends RecyclerView.Adapter<H> {

        int pageIndex;

        GridPageAdapter(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            H holder = createItem(pageIndex, parent, viewType);
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // A MATCH_PARENT cell gets an equal share of the grid, e.g. a 300px-tall page with
                // 3 rows gives 100px cells.
                layoutParams.height = parent.getHeight() / rows;
            }
            if (layoutParams != null && layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.width = parent.getWidth() / columns;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull H holder, int position) {
            // Converts the page-local position to a list index, e.g. page 2 with a page size of 8
            // and position 3 gives 19. An index outside the list binds a null model.
            int absPosition = pageIndex * getPageSize() + position;
            D d = absPosition >= 0 && absPosition < getItems().size() ? getItems().get(absPosition) : null;
            bindItem(holder, pageIndex, position, d);
        }

        @Override
        public int getItemViewType(int position) {
            return getItemType(pageIndex, position);
        }

        @Override
        public int getItemCount() {
            int pageSize = getPageSize();
            int count = CollectionUtil.size(getItems());
            // Every page before the last is full. For example, 10 items with a page size of 8 give
            // 8 cells on page 0 (10/8=1>0) and 10%8=2 cells on page 1.
            int rest = count / pageSize > pageIndex ? pageSize : count % pageSize;
            return rest;
        }
    }

    private final int itemType;

    public ViewPagerAdapter(List<D> items, int itemType) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.itemType = itemType;
    }

    public void setItems(List<D> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void markPendingRefresh() {
        // One POSITION_NONE per current page, so each page the pager asks about is dropped and
        // rebuilt.
        pendingRefresh = getCount();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Each call uses up one pending answer; once the counter reaches zero, positions are
        // reported normally again.
        if (pendingRefresh > 0) {
            pendingRefresh--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        int size = CollectionUtil.size(items);
        if (size == 0) {
            return 0;
        }
        // Ceiling division, e.g. 10 items with a page size of 8 give 1 + 1 = 2 pages.
        int count = size / getPageSize();
        return count + (((size % getPageSize()) > 0) ? 1 : 0);
    }

    public ViewPagerAdapter setColumns(int col) {
        // Non-positive values are ignored, so the page size stays at least 1 for the divisions in
        // getCount and getItemCount.
        if (col > 0) {
            columns = col;
        }
        return this;
    }

    public ViewPagerAdapter setRows(int r) {
        if (r > 0) {
            rows = r;
        }
        return this;
    }

    public int getPageSize() {
        return columns * rows;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page object returned by instantiateItem is the RecyclerView itself.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    public View createPage(ViewGroup container, int position) {
        Context context = container.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // The grid spans only columns; rows matter only through the page size and cell height.
        GridLayoutManager manager = new GridLayoutManager(context, columns, RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new GridPageAdapter(position));
        container.addView(recyclerView);
        return recyclerView;
    }

    protected int getItemType(int position, int index) {
        // Every cell gets the constructor's itemType unless a subclass overrides this per page and
        // position.
        return itemType;
    }

    protected abstract H createItem(int pageIndex, ViewGroup parent, int viewType);
    protected abstract void bindItem(H holder, int pageIndex, int position, D model);
}
