// Stand-in for the remote-config SDK's change callback (outside code, not served by any registry).
package com.meituan.android.common.horn;

public interface HornCallback {
    void onChanged(boolean enable, String result);
}
