/*
 * String-keyed store of string values that callers read and write.
 */
package com.meituan.android.common.locate;

public interface KeyValueStore {
	String getValue(String key);
	void putValue(String key, String val);
}
