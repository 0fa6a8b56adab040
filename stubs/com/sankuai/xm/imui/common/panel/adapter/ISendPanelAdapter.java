// Stand-in for the IM SDK's send panel adapter (outside code, not served by any registry).
package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ISendPanelAdapter {
    /** Builds the send panel, not yet attached to the container. */
    View createView(Context context, ViewGroup container);
}
