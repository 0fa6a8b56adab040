// Stand-in for the device-identity SDK's id callback (outside code, not served by any registry).
package com.meituan.android.common.unionid.oneid.cache;

public interface IOneIdCallback {
    void call(String oneId);
}
