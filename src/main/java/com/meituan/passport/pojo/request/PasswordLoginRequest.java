/*
 * Password login request that, once mobile and password are set, adds the encrypted number, the
 * country code, the encrypted password and the extra parameter for "pwd_login". release clears
 * both wrappers.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.RestrictTo;

import com.meituan.passport.crypto.CryptoUtils;
import com.meituan.passport.field.FieldWrapper;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.utils.ExtraParamProvider;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PasswordLoginRequest extends BaseRequest {

    public FieldWrapper<Mobile> mobile;

    public FieldWrapper<String> password;

    @Override
    public boolean isValid() {
        return mobile != null && password != null;
    }

    @Override
    protected void addRequestParams(Map<String, Object> params) {
        // The base request's parameters go in first, so these keys replace any it set under the
        // same name.
        super.addRequestParams(params);
        putIfNotNull(params, "encryptUser", CryptoUtils.encryptNumber(mobile.get().number));
        putIfNotNull(params, "countryCode", mobile.get().countryCode);
        putIfNotNull(params, "pwd", CryptoUtils.encryptPassword(password.get()));

        putIfNotNull(params, "extra_param", ExtraParamProvider.getInstance().getExtraParam("pwd_login"));
    }

    @Override
    protected void releaseValues() {
        mobile.clear();
        password.clear();
    }
}
