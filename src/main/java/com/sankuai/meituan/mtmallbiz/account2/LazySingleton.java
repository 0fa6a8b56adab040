/*
 * Builds the value with newInstance on the first get, under a lock with a volatile double check,
 * and returns that same value on every later call.
 */
package com.sankuai.meituan.mtmallbiz.account2;

public abstract class LazySingleton<T> {
    private volatile T instance;

    protected abstract T newInstance();

    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = newInstance();
                }
            }
        }
        return instance;
    }
}
