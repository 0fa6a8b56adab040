package com.meituan.epassport.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.meituan.epassport.base.theme.ThemeConfig;

/**
 * The agreement box of the SDK's forms, showing the policy text the host app set; a tap toggles it and
 * runs the app's listener. Without a policy text it stays hidden and counts as agreed.
 */
public class PrivacyView extends CheckBox {
    public PrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String text = ThemeConfig.ThemeColors.getPolicyText();
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
            setChecked(true);
        } else {
            setText(text);
            setOnClickListener(ThemeConfig.ThemeColors.getPolicyListener());
        }
    }
}
