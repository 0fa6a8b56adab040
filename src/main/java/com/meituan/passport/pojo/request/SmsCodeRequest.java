/*
 * Request for confirming an SMS code, built on MobileRequest's mobile and requestCode fields.
 * Besides the request code, country code, encrypted mobile number and entered code, it attaches
 * device and app identifiers read from Build, OneIdHandler, NVGlobal, PassportConfig and a shared
 * storage value. addRequestParams does not call super, so only the keys listed here follow the map
 * parameters. release clears smsCode after the parent's fields.
 */
package com.meituan.passport.pojo.request;

import android.os.Build;
import android.support.annotation.RestrictTo;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.titans.utils.StorageUtil;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.context.AppContextHolder;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.crypto.CryptoUtils;
import com.meituan.passport.field.FieldWrapper;
import com.meituan.passport.login.LoginType;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsCodeRequest extends MobileRequest {

    public FieldWrapper<String> smsCode;

    public LoginType service;

    @Override
    public boolean isValid() {
        return super.isValid() && smsCode != null;
    }

    @Override
    protected void addRequestParams(Map<String, Object> params) {
        putIfNotNull(params, "requestCode", requestCode.get());
        putIfNotNull(params, "countryCode", mobile.get().countryCode);
        putIfNotNull(params, "encryptMobile", CryptoUtils.encryptNumber(mobile.get().number));
        putIfNotNull(params, "code", smsCode.get());

        putIfNotNull(params, "unionid",
                OneIdHandler.getInstance(AppContextHolder.getAppContext()).getLocalOneId());
        putIfNotNull(params, "device_name", Build.MANUFACTURER + " " + Build.MODEL);
        putIfNotNull(params, "device_type", Build.MODEL);
        putIfNotNull(params, "device_os", "Android");
        putIfNotNull(params, "notify_unionid", NVGlobal.unionid());
        // Concatenating with "" turns the numeric app id into a String that is never null, so this
        // key is always sent.
        putIfNotNull(params, "notify_appid", "" + NVGlobal.appId());
        putIfNotNull(params, "sdkType", "android");

        putIfNotNull(params, "token_id", PassportConfig.getTokenId());
        putIfNotNull(params, "sim_mask_mobile", StorageUtil.getSharedValue(AppContextHolder.getAppContext(), "Channel.Account.SIMMaskMobile"));
    }

    @Override
    protected void releaseValues() {
        super.releaseValues();
        smsCode.clear();
    }
}
