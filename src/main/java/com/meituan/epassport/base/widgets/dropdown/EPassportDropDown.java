/*
 * Shows its items in a modal list popup anchored under this text and passes the picked item to the
 * listener. setData replaces the items in place, each show builds a fresh popup over that list,
 * and release closes it and drops the listener.
 */
package com.meituan.epassport.base.widgets.dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A text that opens the list of its items under itself; the picked item goes to the listener.
 */
public class EPassportDropDown<T> extends AppCompatTextView {
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener listener;
    private ListPopupWindow popup;

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }

    public EPassportDropDown(Context context) {
        super(context);
    }

    public EPassportDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<? extends T> items) {
        data.clear();
        data.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        // ArrayAdapter shows each item's toString, so a DropDownItem appears as its name.
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, data));
        popup.setModal(true);
        // The popup closes before the listener runs; position indexes data, the same list the
        // adapter shows.
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null) {
                listener.onItemClick(data.get(position));
            }
        });
        popup.show();
    }

    public void dismiss() {
        // Before the first show there is no popup to close.
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void release() {
        dismiss();
        listener = null;
    }
}
