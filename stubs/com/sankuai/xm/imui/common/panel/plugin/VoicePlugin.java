// Stand-in for the IM SDK's voice input plugin (outside code, not served by any registry).
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;

public class VoicePlugin extends Plugin {
    private boolean reverse;

    public VoicePlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the voice button after the input box instead of before it. */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
