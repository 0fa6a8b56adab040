/*
 * Marker annotation with no members, kept only in source and absent from compiled classes.
 */
package com.sankuai.meituan.mtmallbiz.home;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModuleAuthCode {
}
