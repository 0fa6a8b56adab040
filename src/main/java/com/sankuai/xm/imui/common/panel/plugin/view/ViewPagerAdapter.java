/*
 * Splits the items of a TabAdapter into grid pages for a ViewPager, each page being a RecyclerView
 * with a vertical GridLayoutManager. The page count is the item count divided by rows times
 * columns, rounded up. Each page's PageAdapter offsets its local positions by `pageIndex * rows *
 * columns` and delegates holder creation and binding to the TabAdapter. The grid defaults to 4
 * columns by 2 rows, and its setters are chainable.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerAdapter extends PagerAdapter {
    private TabAdapter tabAdapter;

    /**
     * 列数
     */
    private int columns = 4;
    /**
     * 行数
     */
    private int rows = 2;

    private class PageAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> {
        /**
         * Which page this grid shows; it sets the offset into the tab adapter's items.
         */
        int pageIndex;

        PageAdapter(int pageIndex){
            this.pageIndex = pageIndex;
        }

        @Override
        public TabAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TabAdapter.ViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            int pageSize = columns * rows;
            int count = 0;
            if (tabAdapter != null) {
                count = tabAdapter.getItemCount();
            }
            // Full pages get `pageSize`, and the last page gets the remainder. With 4x2 and 19
            // items, pages 0 and 1 get 8; page 2 gets 19 % 8 = 3 because 19 / 8 = 2 is not greater
            // than 2. With 16 items, page 1 gets 8 because 16 / 8 = 2 > 1.
            return count / pageSize > pageIndex ? pageSize : count % pageSize;
        }

        @Override
        public int getItemViewType(int i) {
            // The view type is the global item index (page 1, position 2 at 4x2 gives 10), and it
            // reaches the tab adapter as the second argument of `onCreateViewHolder`.
            return pageIndex * (ViewPagerAdapter.this.columns *
                    ViewPagerAdapter.this.rows) + i;
        }

        public TabAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
            TabAdapter.ViewHolder holder = null;
            if (tabAdapter != null) {
                holder = tabAdapter.onCreateViewHolder(parent, viewType);
                // Cells take an integer share of the parent's current size; a 1080-pixel-wide
                // parent with 4 columns gives 270-pixel cells.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
                        parent.getWidth() / ViewPagerAdapter.this.columns,
                        parent.getHeight()/ ViewPagerAdapter.this.rows));

            }
            return holder;
        }

        public void bindHolder(TabAdapter.ViewHolder holder, int position) {
            if (tabAdapter != null) {
                // The offset turns a page-local index into the tab adapter's index; page 2 at 4x2
                // adds 16.
                tabAdapter.onBindViewHolder(holder, holder.d() + pageIndex * ViewPagerAdapter.this.rows *
                        ViewPagerAdapter.this.columns);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    /**
     * The page view itself is returned as the key object, which `isViewFromObject` matches by
     * identity and `destroyItem` removes.
     */
    public View createPage(ViewGroup container, int position) {
        Context context = container.getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new PageAdapter(position));
        container.addView(recyclerView);

        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Non-positive values are ignored, so `rows * columns` used as a divisor never becomes zero.
     * The same applies to `setRows`.
     */
    public ViewPagerAdapter setColumns(int columns) {
        if (columns > 0) this.columns = columns;
        return this;
    }

    public int getColumns(){
        return columns;
    }

    public ViewPagerAdapter setRows(int rows) {
        if (rows > 0) this.rows = rows;
        return this;
    }

    public int getRows(){
        return rows;
    }

    public ViewPagerAdapter setTabAdapter(TabAdapter tabAdapter) {
        this.tabAdapter = tabAdapter;
        return this;
    }

    @Override
    public int getCount() {
        int pageSize = rows * columns;
        int size = tabAdapter != null ? tabAdapter.getItemCount() : 0;
        // Rounds up: 19 items at 8 per page gives 2 + 1 = 3 pages. 0 items, or no tab adapter,
        // gives 0.
        return size/pageSize + (size%pageSize > 0? 1:0);
    }
}
