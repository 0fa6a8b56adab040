package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The top bar of the older screens: the live SDK's bar, whose left image is the back arrow.
 */
public class SimpleActionBar extends com.meituan.epassport.base.ui.SimpleActionBar {
    public SimpleActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
