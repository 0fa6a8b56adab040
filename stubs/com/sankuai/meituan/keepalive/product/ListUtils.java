// Stand-in for the keep-alive SDK's list helper (outside code, not served by any registry).
package com.sankuai.meituan.keepalive.product;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
