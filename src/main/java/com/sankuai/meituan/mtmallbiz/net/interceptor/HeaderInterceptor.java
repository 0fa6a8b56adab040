/*
 * Stamps every outgoing request with session token, device, OS, merchant and app-version headers
 * before handing it on. A swimlane header is added only in non-release builds whose network-config
 * value is not 4, the value HostInterceptor maps to the production host, and only when a lane is
 * set.
 */
package com.sankuai.meituan.mtmallbiz.net.interceptor;

import android.os.Build;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

import rx.Observable;

public class HeaderInterceptor implements RxInterceptor {

    @Override
    public Observable<Response> intercept(a_2 chain) {
        Request request = chain.a();
        Request.Builder requestBuilder = request.newBuilder();
        // Values are read fresh for each request, so a new login token or merchant switch applies
        // to the next call.
        requestBuilder.addHeaders("token", UserCenter2.getInstance().getToken())
                .addHeaders("uuid", AppEnv.DeviceInfo.getSessionId())
                .addHeaders("os", "Android")
                .addHeaders("deviceType", Build.MODEL)
                .addHeaders("osVersion", Build.VERSION.RELEASE)
                .addHeaders("merchantId", MerchantInfoManager.getInstance().getMerchantId())
                .addHeaders("version", AppEnv.AppVersion.getVersionName());
        // Both checks are needed: a non-release build pointed at production still gets no swimlane
        // header.
        if (!AppEnv.AppVersion.isRelease() && AppEnv.NetworkConfig.getThreadCount() != 4) {
            if (!TextUtils.isEmpty(DevConfig.getInstance().getSwimLane())) {
                requestBuilder.addHeaders("swimlane", DevConfig.getInstance().getSwimLane());
            }
        }
        // The rebuilt request replaces the original, so later interceptors see these headers.
        return chain.a(requestBuilder.build());
    }

}
