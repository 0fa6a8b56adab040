// Stand-in for the device-fingerprint SDK's info provider (outside code, not served by any registry).
package com.meituan.android.common.dfingerprint;

public interface DFPInfoProvider {
    String getChannel();

    String getUUID();

    String business();

    String dpid();

    String getMagicNumber();

    String getPushToken();

    String source();

    String optional();
}
