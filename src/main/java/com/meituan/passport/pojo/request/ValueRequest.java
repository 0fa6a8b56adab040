/*
 * Single-value request that is valid only when its wrapper is present and that clears that wrapper
 * on release.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.field.FieldWrapper;

public class ValueRequest<T> extends ParamRequest {

    public FieldWrapper<T> value;

    public ValueRequest(FieldWrapper<T> value) {
        this.value = value;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && value != null;
    }

    @Override
    protected void releaseValues() {
        super.releaseValues();
        value.clear();
    }
}
