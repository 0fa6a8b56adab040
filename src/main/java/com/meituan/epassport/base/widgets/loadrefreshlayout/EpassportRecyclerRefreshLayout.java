package com.meituan.epassport.base.widgets.loadrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A list pulled down to refresh that asks its LoadListener for the next page when scrolled to the
 * end, while loading more is on and no page is on its way.
 */
public class EpassportRecyclerRefreshLayout extends SwipeRefreshLayout {
    private LoadListener loadListener;
    private boolean loadEnable;
    private boolean loading;

    public EpassportRecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1) && loadEnable && !loading
                            && !isRefreshing() && loadListener != null) {
                        loading = true;
                        loadListener.loadMore();
                    }
                }
            });
        }
    }

    public void setOnLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setLoadEnable(boolean enable) {
        loadEnable = enable;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The last page came: no more pages are asked for.
     */
    public void setNoMore() {
        loading = false;
        loadEnable = false;
    }
}
