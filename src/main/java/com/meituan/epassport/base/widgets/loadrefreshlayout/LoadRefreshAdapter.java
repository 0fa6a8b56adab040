/*
 * Leaves making and filling rows to subclasses, while the row count comes only from setDataCount;
 * every position gets the same kind of holder, since onCreateViewHolder ignores viewType.
 */
package com.meituan.epassport.base.widgets.loadrefreshlayout;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter of a paged list: the screen keeps the items and tells how many there are.
 */
public abstract class LoadRefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int dataCount;

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Each call redraws the whole list; until the first call the list has no rows.
     */
    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataCount;
    }
}
