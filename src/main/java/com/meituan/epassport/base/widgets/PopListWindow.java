/*
 * Shows items in a popup dropped under an anchor view and remembers which item was picked,
 * starting from the first. init builds the list, the popup and their listeners, so it must run
 * before toggle, which opens or closes the popup. The optional OnPopListener hears each show, pick
 * and close.
 */
package com.meituan.epassport.base.widgets;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A list dropped under an anchor; the first entry is selected until the user picks another.
 */
public class PopListWindow<T> {
    private final Activity activity;
    private PopupWindow popup;
    private View anchor;
    private List<PopListData.Item<T>> items;
    private PopListData.Item<T> selectedItem;
    private OnPopListener<T> listener;

    public interface OnPopListener<T> {
        void onShow();

        void onItemSelected(PopListData.Item<T> selectedItem);

        void onDismiss();
    }

    public PopListWindow(Activity activity) {
        this.activity = activity;
    }

    public void setOnPopListener(OnPopListener<T> listener) {
        this.listener = listener;
    }

    /**
     * ArrayAdapter inflates the item layout and requires its root to be a TextView; getView then
     * sets the item's own text there in place of its toString.
     */
    public void init(View anchor, List<PopListData.Item<T>> items, @LayoutRes int itemLayout) {
        this.anchor = anchor;
        this.items = items;
        // An empty list leaves no selection, so getSelectedItem returns null until an item is
        // picked.
        selectedItem = items.isEmpty() ? null : items.get(0);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<PopListData.Item<T>>(activity, itemLayout, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getText());
                return view;
            }
        });
        // The popup takes the anchor's width once the anchor is laid out; before layout that width
        // is 0, so the popup spans the parent instead.
        popup = new PopupWindow(list, anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        // The pick is stored before the listener runs, and the dismiss after it fires onDismiss,
        // so a listener hears onItemSelected and then onDismiss.
        list.setOnItemClickListener((parent, view, position, id) -> {
            selectedItem = this.items.get(position);
            if (listener != null) {
                listener.onItemSelected(selectedItem);
            }
            popup.dismiss();
        });
    }

    public PopListData.Item<T> getSelectedItem() {
        return selectedItem;
    }

    /**
     * Opens the list under its anchor, or closes it when open.
     */
    public void toggle(boolean dropDown) {
        // Closing through toggle also reaches onDismiss through the dismiss listener, while onShow
        // is reported only when the popup opens.
        if (popup.isShowing()) {
            popup.dismiss();
            return;
        }
        popup.showAsDropDown(anchor);
        if (listener != null) {
            listener.onShow();
        }
    }
}
