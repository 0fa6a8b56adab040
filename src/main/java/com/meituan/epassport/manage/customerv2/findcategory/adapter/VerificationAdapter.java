/*
 * Renders a flat list of VerificationAdapterInfo items in a RecyclerView as two kinds of row:
 * title rows, and mode rows with a hint. getItemViewType reads each item's type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder tells the rows apart by holder
 * class and fills in the text. A click on a row hands the item at that position to the
 * OnItemClickListener, if one was set before the row was bound.
 */
package com.meituan.epassport.manage.customerv2.findcategory.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.manage.customerv2.model.VerificationAdapterInfo;
import com.meituan.epassport.manage.R;

import java.util.ArrayList;

public class VerificationAdapter extends RecyclerView.Adapter {

    private static int TYPE_TITLE = 1;
    private static int TYPE_CONTEXT = 2;

    private ArrayList<VerificationAdapterInfo> verificationList;

    public OnItemClickListener itemClickListener;

    /**
     * The list is kept by reference; changes to it show only after the caller notifies the
     * adapter.
     */
    public VerificationAdapter(ArrayList<VerificationAdapterInfo> verificationList) {
        this.verificationList = verificationList;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_find_account_verification_title_item, parent, false));
        } else {
            return new DescribeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_find_account_verification_context_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Title rows show only the mode name; content rows show the mode name and its hint.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleText.setText(verificationList.get(position).getFindCategoryModeName());
        } else {
            ((DescribeViewHolder) holder).accountText.setText(verificationList.get(position).getFindCategoryModeName());
            ((DescribeViewHolder) holder).hintText.setText(verificationList.get(position).getFindCategoryHint());
        }
        // The listener is checked at bind time, so rows bound before setItemClickListener get no
        // click handler until they are rebound.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(verificationList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only an item type equal to TYPE_TITLE (1) gives a title row; any other value, such as 0
        // or 3, falls through to the content row.
        if (verificationList.get(position).getItemType() == TYPE_TITLE) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTEXT;
        }
    }

    @Override
    public int getItemCount() {
        return verificationList.size();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title_item_tv);
        }
    }

    public class DescribeViewHolder extends RecyclerView.ViewHolder {
        private TextView accountText;
        private TextView hintText;

        public DescribeViewHolder(@NonNull View itemView) {
            super(itemView);
            accountText = (TextView) itemView.findViewById(R.id.verification_mode_tv);
            hintText = (TextView) itemView.findViewById(R.id.describe_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(VerificationAdapterInfo findJointly);
    }
}
