/*
 * Makes an EditText a masked text field capped at maxLength characters. setFilters replaces any
 * filters already on the field, so call this before adding others.
 */
package com.meituan.epassport.base.helper;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

public final class InputTypeHelper {
    private InputTypeHelper() {
    }

    /**
     * A password field of at most maxLength letters and digits.
     */
    public static void applyInputType(EditText editText, int maxLength) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
