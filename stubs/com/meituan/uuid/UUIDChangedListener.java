// Stand-in for the device-id SDK's change listener (outside code, not served by any registry).
package com.meituan.uuid;

public interface UUIDChangedListener {
    void notifyChanged(String oldUUID, String newUUID);
}
