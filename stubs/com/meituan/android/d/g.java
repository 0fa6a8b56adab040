// Stand-in for the device-id SDK's short accessor (outside code, not served by any registry).
package com.meituan.android.d;

import android.content.Context;

import com.meituan.uuid.GetUUID;

public class g {
    public static String a(Context context) {
        return GetUUID.getInstance().getUUID(context);
    }
}
