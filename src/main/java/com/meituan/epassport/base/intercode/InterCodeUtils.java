/*
 * Builds the country-code list once, in CountryCodes order, as name and code items. It also reads
 * a code back from a picked item, falling back to the default code when no item is picked.
 */
package com.meituan.epassport.base.intercode;

import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.widgets.PopListData;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The country codes as entries of a PopListWindow.
 */
public final class InterCodeUtils {
    public static final List<PopListData.Item<Integer>> codeList = new ArrayList<>();

    static {
        for (DropDownItem item : CountryCodes.countryCodes) {
            codeList.add(new PopListData.Item<>(item.getName(), item.getCode()));
        }
    }

    private InterCodeUtils() {
    }

    public static int getDefaultCode() {
        return CountryCodes.DEFAULT_CODE;
    }

    public static int getCode(PopListData.Item<Integer> item) {
        return item == null ? getDefaultCode() : item.getValue();
    }

    public static String formatCode(PopListData.Item<Integer> item) {
        // For example, an item with value 86 gives "+86", and a null item gives the default code
        // with a plus in front.
        return String.format(Locale.getDefault(), "+%d", getCode(item));
    }
}
