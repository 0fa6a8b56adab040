/*
 * Deprecated list of three locator kinds, each a plain constant with no data.
 */
package com.meituan.android.common.locate.strategy;

/**
 *
 * 已废弃
 *
 */

@Deprecated
public enum LocatorType {
    MEITUAN,
    DIANPING,
    HOMEBREW
}
