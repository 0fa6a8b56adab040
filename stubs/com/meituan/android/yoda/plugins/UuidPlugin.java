// Stand-in for the verification SDK's uuid plugin (outside code, not served by any registry).
package com.meituan.android.yoda.plugins;

public interface UuidPlugin {
    String getUuid();
}
