// Stand-in for the web container SDK's deferred set-up callback (outside code, not served by any registry).
package com.sankuai.meituan.android.knb;

import android.content.Context;

public interface KNBInitCallback {
    void init(Context context);
}
