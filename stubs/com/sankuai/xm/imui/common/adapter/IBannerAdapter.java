// Stand-in for the IM SDK's chat banner adapter (outside code, not served by any registry).
package com.sankuai.xm.imui.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IBannerAdapter {
    View onCreateView(LayoutInflater inflater, ViewGroup parent);

    /** True when the banner lies over the message list instead of above it. */
    boolean isOverlay();

    void onDestroy();
}
