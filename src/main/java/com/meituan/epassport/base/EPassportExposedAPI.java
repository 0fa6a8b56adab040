/*
 * Marker annotation with source retention, so compilers drop it and reflection cannot see it. It
 * may be placed on types, fields, parameters, methods, constructors and local variables.
 */
package com.meituan.epassport.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.LOCAL_VARIABLE})
public @interface EPassportExposedAPI {
}
