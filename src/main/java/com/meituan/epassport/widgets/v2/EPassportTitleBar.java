package com.meituan.epassport.widgets.v2;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.epassport.base.ui.SimpleActionBar;

/**
 * Title bar of the older dialogs: the live SDK's bar, whose left button closes the dialog.
 */
public class EPassportTitleBar extends SimpleActionBar {
    public EPassportTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
