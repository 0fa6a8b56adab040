/*
 * Builds EPassportDropDown views for form fields and turns plain account strings into drop-down
 * items; create sets the data, text, size, padding, an end arrow and click handling in one pass,
 * and returns null instead of building on a dead activity.
 */
package com.meituan.epassport.base.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.meituan.epassport.R;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.DimensionUtils;
import com.meituan.epassport.base.widgets.dropdown.AccountItem;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the drop-downs placed beside form fields: the country code before a phone, the typed login
 * names after an account field (shown as an arrow only).
 */
public final class DropDownFactory {
    private DropDownFactory() {
    }

    /**
     * Null when the activity is gone.
     */
    public static EPassportDropDown<DropDownItem> create(Activity activity, List<? extends DropDownItem> items,
                                                         String text, EPassportDropDown.OnItemClickListener listener) {
        // A finishing or destroyed activity gets no view, so callers must handle null.
        if (ActivityUtils.isActivityInvalid(activity)) {
            return null;
        }
        EPassportDropDown<DropDownItem> dropDown = new EPassportDropDown<>(activity);
        dropDown.setData(items);
        dropDown.setText(text);
        dropDown.setGravity(Gravity.CENTER_VERTICAL);
        dropDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 5dp on every side; at density 2 that is 10px.
        int padding = DimensionUtils.dp2px(activity, 5);
        dropDown.setPadding(padding, padding, padding, padding);
        dropDown.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // setCompoundDrawables draws with the drawable's own bounds, so the arrow is given a 12dp
        // square first; a drawable's bounds start empty, so without setBounds it would not show.
        Drawable arrow = ContextCompat.getDrawable(activity, R.drawable.epassport_dropdown_arrow);
        int size = DimensionUtils.dp2px(activity, 12);
        arrow.setBounds(0, 0, size, size);
        dropDown.setCompoundDrawables(null, null, arrow, null);
        // A tap on the field opens the item list.
        dropDown.setOnClickListener(v -> dropDown.show());
        dropDown.setOnItemClickListener(listener);
        return dropDown;
    }

    /**
     * Keeps the input order, one AccountItem per string; an empty list gives an empty list.
     */
    public static List<AccountItem> toAccountItems(List<String> accounts) {
        List<AccountItem> items = new ArrayList<>();
        for (String account : accounts) {
            items.add(new AccountItem(account));
        }
        return items;
    }
}
