package com.meituan.epassport.base.widgets.loadrefreshlayout;

/**
 * Asked for the next page once the list is scrolled to its end.
 */
public interface LoadListener {
    void loadMore();
}
