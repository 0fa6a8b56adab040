/*
 * Send button that changes only its background, to bg_im_corner_yellow; the Context plus
 * AttributeSet constructor lets layouts inflate it.
 */
package com.sankuai.meituan.mtmallbiz.im.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.xm.imui.common.panel.plugin.SendPlugin;

public class IMSendPlugin extends SendPlugin {

    public IMSendPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getSendBtnBackgroundResource() {
        return R.drawable.bg_im_corner_yellow;
    }
}
