/*
 * Copies the base SDK's country code list once into fixed PopupItems of name and code. It turns
 * text or a picked item into a calling code and falls back to the default code when neither gives
 * one.
 */
package com.meituan.epassport.constants;

import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.widgets.popupListWindow.PopupListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The country calling codes of the older screens: the live SDK's list, shown as "+86".
 */
public class CountryCodes {
    public static final List<PopupListItem.PopupItem<Integer>> INTER_CODES;

    static {
        List<PopupListItem.PopupItem<Integer>> items = new ArrayList<>();
        for (DropDownItem item : com.meituan.epassport.base.constants.CountryCodes.countryCodes) {
            items.add(new PopupListItem.PopupItem<>(item.getName(), item.getCode()));
        }
        // The list is unmodifiable, so every caller shares it but none can change it.
        INTER_CODES = Collections.unmodifiableList(items);
    }

    public static int getDefaultInterCode() {
        return com.meituan.epassport.base.constants.CountryCodes.DEFAULT_CODE;
    }

    /** "+852" (or "852") gives 852; text without digits gives the default code. */
    public static int toInterCode(String text) {
        // Every non-digit is stripped first: "+852" becomes "852", which parses as 852, while null
        // or "+" leave "" and give the default.
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        return digits.isEmpty() ? getDefaultInterCode() : Integer.parseInt(digits);
    }

    public static int toInterCode(PopupListItem.PopupItem<Integer> item) {
        return item == null ? getDefaultInterCode() : item.getValue();
    }

    /**
     * A null item shows the default code after the plus sign.
     */
    public static String toDisplayText(PopupListItem.PopupItem<Integer> item) {
        return "+" + toInterCode(item);
    }
}
