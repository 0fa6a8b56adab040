/*
 * Token request that always counts as valid. It sends token, unionid and type, and adds detail,
 * newToken and oldToken only when those wrappers were assigned.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.field.FieldWrapper;

import java.util.Map;

public class TokenRequest extends ParamRequest {

    public FieldWrapper<String> token;

    public FieldWrapper<String> unionId;

    public FieldWrapper<Integer> type;

    public FieldWrapper<String> detail;

    public FieldWrapper<String> newToken;

    public FieldWrapper<String> oldToken;

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected void addRequestParams(Map<String, Object> params) {
        // token, unionId and type are dereferenced without a null check, so they have to be set
        // before buildParams or release is called.
        putIfNotNull(params, "token", token.get());
        putIfNotNull(params, "unionid", unionId.get());
        putIfNotNull(params, "type", type.get());

        if (detail != null) {
            putIfNotNull(params, "detail", detail.get());
        }
        
        if (newToken != null) {
            putIfNotNull(params, "newToken", newToken.get());
        }
        if (oldToken != null) {
            putIfNotNull(params, "oldToken", oldToken.get());
        }
    }

    /**
     * Only the three required wrappers are cleared; the optional ones keep their values.
     */
    @Override
    protected void releaseValues() {
        token.clear();
        unionId.clear();
        type.clear();
    }

}
