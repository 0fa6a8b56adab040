// Stand-in for the privacy SDK's TelecomApi interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

public interface TelecomApi {
}
