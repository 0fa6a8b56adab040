// Stand-in for the IM SDK's chat title bar adapter (outside code, not served by any registry).
package com.sankuai.xm.imui.common.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface TitleBarAdapter {
    void onAttach(Activity activity);

    /** Builds the bar inside the container and returns it. */
    View createView(Context context, ViewGroup container);
}
