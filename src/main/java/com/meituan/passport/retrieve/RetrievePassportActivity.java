/*
 * Opens a Titans web page for password retrieval, optionally prefilled with a phone number and
 * country code. start packs both values into the launching Intent as extras. onCreate reads them
 * back, builds the page address with Utils.buildUri, and stores it as the Intent data before the
 * parent onCreate runs, so the container loads that address. getIContainerAdapter supplies the
 * scheme from the PassportManager config and the URL parameter name from Utils.
 */
package com.meituan.passport.retrieve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.passport.manager.PassportManager;
import com.meituan.passport.utils.Utils;
import com.sankuai.titans.base.TitansWebActivity;
import com.sankuai.titans.protocol.services.IContainerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * H5找回密码界面
 */
public class RetrievePassportActivity extends TitansWebActivity {

    private String phoneNumber;
    private String countryCode;

    public static void start(Context context, String mobile, String countryCode) {
        Intent intent = new Intent(context, RetrievePassportActivity.class);
        // These extra keys must match the ones read back in onCreate.
        intent.putExtra("phoneNumber", mobile);
        intent.putExtra("countryCode", countryCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With no Intent, no data is set and the parent starts without a built address.
        if (intent != null) {
            phoneNumber = intent.getStringExtra("phoneNumber");
            countryCode = intent.getStringExtra("countryCode");
            String url = "https://account.example/user/retrieve-password";
            Map<String, String> params = new HashMap<>();
            // Null or empty values are left out of the parameters instead of being sent blank.
            if (!TextUtils.isEmpty(phoneNumber)) {
                params.put("phoneNumber", phoneNumber);
            }
            if (!TextUtils.isEmpty(countryCode)) {
                params.put("countryCode", countryCode);
            }
            intent.setData(Utils.buildUri(getApplicationContext(), url, params));
        }
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public IContainerAdapter getIContainerAdapter() {
        // Each call returns a new adapter whose methods look up their values only when invoked.
        return new IContainerAdapter() {
            @Override
            public String scheme() {
                return PassportManager.getInstance().getSchemeConfig().getScheme();
            }

            @Override
            public String h5UrlParameterName() {
                return Utils.getH5UrlParameterName();
            }
        };
    }
}
