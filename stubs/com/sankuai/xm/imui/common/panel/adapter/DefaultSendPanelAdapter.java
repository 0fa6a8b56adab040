// Stand-in for the IM SDK's default send panel adapter (outside code, not served by any registry): the send
// panel around the input bar layout.
package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.panel.SendPanel;

public class DefaultSendPanelAdapter implements ISendPanelAdapter {
    @Override
    public View createView(Context context, ViewGroup container) {
        View inputBar = LayoutInflater.from(context).inflate(getInputBarLayout(context), container, false);
        return new SendPanel(context, inputBar);
    }

    protected int getInputBarLayout(Context context) {
        return R.layout.xm_sdk_send_panel_input_bar;
    }
}
