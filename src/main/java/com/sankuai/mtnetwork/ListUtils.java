/*
 * Null-tolerant emptiness check: a null list counts as empty.
 */
package com.sankuai.mtnetwork;

import java.util.List;

public class ListUtils {

    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

}
