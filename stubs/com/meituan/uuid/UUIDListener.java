// Stand-in for the device-id SDK's listener (outside code, not served by any registry).
package com.meituan.uuid;

import android.content.Context;

public interface UUIDListener {
    void notify(Context context, String uuid);
}
