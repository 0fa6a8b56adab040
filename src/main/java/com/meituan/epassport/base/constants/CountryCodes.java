/*
 * Lists the calling codes offered in the phone dropdowns as label and number pairs, with 86 first.
 */
package com.meituan.epassport.base.constants;

import com.meituan.epassport.base.widgets.dropdown.DropDownItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Country calling codes a phone can be registered with; mainland China (86) first and by default.
 */
public final class CountryCodes {
    /**
     * This should match the number of the list's first item, which is the default selection.
     */
    public static final int DEFAULT_CODE = 86;

    /**
     * The list is unmodifiable, so add, remove or set throws UnsupportedOperationException. Each
     * item pairs the shown "+code" label with its numeric code.
     */
    public static final List<DropDownItem> countryCodes = Collections.unmodifiableList(Arrays.asList(
            new DropDownItem("+86", 86),
            new DropDownItem("+852", 852),
            new DropDownItem("+853", 853),
            new DropDownItem("+886", 886)));

    /**
     * These six constants all refer to the same list object, so any of the names gives identical
     * items in the same order.
     */
    public static final List<DropDownItem> COUNTRY_CODES = countryCodes;
    public static final List<DropDownItem> COUNTRY_CODE_LIST = countryCodes;
    public static final List<DropDownItem> COUNTRIES = countryCodes;
    public static final List<DropDownItem> CODES = countryCodes;
    public static final List<DropDownItem> INTER_CODES = countryCodes;
    public static final List<DropDownItem> INTER_CODE_LIST = countryCodes;

    private CountryCodes() {
    }
}
