package com.meituan.epassport.widgets.popupListWindow;

import com.meituan.epassport.base.widgets.PopListData;

/**
 * Entries of a PopupListWindow: the text shown and the value picked.
 */
public class PopupListItem {
    public static class PopupItem<T> extends PopListData.Item<T> {
        public PopupItem(String text, T value) {
            super(text, value);
        }
    }
}
