// Stand-in for the location SDK's bounded history queue (outside code, not served by any registry): keeps the last
// capacity items, oldest first.
package com.meituan.android.common.locate.fusion.util;

import java.util.ArrayList;

public class BoundedQueue<T> extends ArrayList<T> {
    private final int capacity;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(T item) {
        if (size() >= capacity) {
            remove(0);
        }
        return super.add(item);
    }
}
