// Stand-in for the privacy SDK's ClipboardHelperApi interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

import android.content.ClipData;
import android.support.annotation.NonNull;

public interface ClipboardHelperApi {
    void setPrimaryClip(String strategy, @NonNull ClipData clip);

    ClipData getPrimaryClip(String strategy);
}
