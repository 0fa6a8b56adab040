// Stand-in for the IM SDK's send panel plugin (outside code, not served by any registry): a button of the send
// panel that may open an option view below the input bar.
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sankuai.xm.imui.common.panel.SendPanel;

public abstract class Plugin extends FrameLayout {
    private SendPanel sendPanel;
    private boolean clickClosable;

    public Plugin(Context context) {
        this(context, null);
    }

    public Plugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Plugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> performPluginClick());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0 && getPluginIcon() != 0) {
            int size = (int) (36 * getResources().getDisplayMetrics().density);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(getPluginIcon());
            icon.setPadding(size / 6, size / 6, size / 6, size / 6);
            addView(icon, new LayoutParams(size, size));
        }
    }

    public void attach(SendPanel panel) {
        sendPanel = panel;
    }

    public SendPanel getSendPanel() {
        return sendPanel;
    }

    public void setPluginClickClosable(boolean closable) {
        clickClosable = closable;
    }

    public boolean isPluginClickClosable() {
        return clickClosable;
    }

    public void performPluginClick() {
        onPluginClick();
        if (sendPanel != null) {
            sendPanel.onPluginClicked(this);
        }
    }

    public View createOptionView(LayoutInflater inflater, ViewGroup container) {
        return createView(inflater, container);
    }

    public void closeOptionView() {
        if (sendPanel != null) {
            sendPanel.closeOptionView(this);
        }
    }

    /** The option view opened by a click, or null when the plugin has none. */
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected void onPluginClick() {
    }

    protected int getPluginIcon() {
        return 0;
    }

    protected CharSequence getPluginName() {
        return "";
    }
}
