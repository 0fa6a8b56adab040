/*
 * Marker type for the owner that gates loading dispatch; it has no methods.
 */
package com.meituan.android.common.locate.bus;

public interface LoadingOwner {
}
