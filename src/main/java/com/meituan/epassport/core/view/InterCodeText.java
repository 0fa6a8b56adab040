/*
 * Input field that offers the country codes from CountryCodes.CODES in a popup, opened either by
 * tapping the field or by tapping its right compound drawable.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.view.basis.PopWindowInputText;

import java.util.Arrays;

public class InterCodeText extends PopWindowInputText {

    public InterCodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterCodeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setPopupItems(Arrays.asList(CountryCodes.CODES));
        bindClickToPopup();
        // Both entry points go through showPopupIfNeeded, so the popup's own checks apply to each.
        setOnRightCompoundDrawableListen(view -> showPopupIfNeeded());
    }

    private void bindClickToPopup() {
        setOnClickListener(v -> showPopupIfNeeded());
    }

}
