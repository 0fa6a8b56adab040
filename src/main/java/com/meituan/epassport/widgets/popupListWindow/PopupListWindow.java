/*
 * Wraps one PopListWindow per instance and converts between its types and the older PopupListItem
 * ones. setListener forwards the window's show, select and dismiss events to the older Listener.
 * init hands the older items over as a raw list, and getSelected casts the window's selection
 * back.
 */
package com.meituan.epassport.widgets.popupListWindow;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.meituan.epassport.base.widgets.PopListData;
import com.meituan.epassport.base.widgets.PopListWindow;

import java.util.List;

/**
 * The older screens' drop-down list: the live SDK's list window under the older names.
 */
public class PopupListWindow<T> {
    private final PopListWindow<T> window;

    public interface Listener<T> {
        void onShow();

        void onDismiss();

        void onItemSelected(PopupListItem.PopupItem<T> item);
    }

    public PopupListWindow(Activity activity) {
        window = new PopListWindow<>(activity);
    }

    public void setListener(Listener<T> listener) {
        window.setOnPopListener(new PopListWindow.OnPopListener<T>() {
            @Override
            public void onShow() {
                listener.onShow();
            }

            @Override
            public void onItemSelected(PopListData.Item<T> selectedItem) {
                // The cast relies on each item given to the window being a PopupItem, as init
                // supplies; any other Item subclass would throw ClassCastException here.
                listener.onItemSelected((PopupListItem.PopupItem<T>) selectedItem);
            }

            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void init(View anchor, List<PopupListItem.PopupItem<T>> items, @LayoutRes int itemLayout) {
        // The raw List lets a list of PopupItem<T> pass where the window expects its base Item
        // type.
        window.init(anchor, (List) items, itemLayout);
    }

    /** Opens the list under its anchor, or closes it when open. */
    public void show(boolean dropDown) {
        window.toggle(dropDown);
    }

    public PopupListItem.PopupItem<T> getSelected() {
        // Unchecked cast back to the older type, under the same PopupItem assumption as the
        // listener.
        return (PopupListItem.PopupItem<T>) window.getSelectedItem();
    }
}
