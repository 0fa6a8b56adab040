// Stand-in for the IM SDK's send button plugin (outside code, not served by any registry).
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SendPlugin extends Plugin {
    public SendPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView button = new TextView(context);
        button.setText("发送");
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(2 * padding, padding, 2 * padding, padding);
        if (getSendBtnBackgroundResource() != 0) {
            button.setBackgroundResource(getSendBtnBackgroundResource());
        }
        addView(button);
    }

    protected int getSendBtnBackgroundResource() {
        return 0;
    }

    @Override
    protected void onPluginClick() {
        getSendPanel().sendText();
    }
}
