// Stand-in for the storage SDK's value serializer (outside code, not served by any registry).
package com.meituan.android.cipstorage;

public interface StringSerializer {
    Object deserializeFromString(String str);

    String serializeAsString(Object obj);
}
