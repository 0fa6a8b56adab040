// Stand-in for the IM SDK's collection helper (outside code, not served by any registry).
package com.sankuai.xm.base.util;

import java.util.Collection;

public class CollectionUtil {
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
