/*
 * Pairs a parameter name with the FieldWrapper that holds its value; this is the element type of
 * ParamRequest's parameter lists.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

import com.meituan.passport.field.FieldWrapper;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class KeyValue {

    public String key;

    public FieldWrapper<String> value;

    public KeyValue(String key, FieldWrapper<String> value) {
        this.key = key;
        this.value = value;
    }
}
