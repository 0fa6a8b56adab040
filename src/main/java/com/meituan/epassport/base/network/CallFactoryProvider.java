/*
 * Lazily creates the single SwitchableCallFactory shared by all Retrofit calls, pairing an OkHttp
 * client with 60-second connect and read timeouts and an NV network service built from the SDK
 * context.
 */
package com.meituan.epassport.base.network;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.epassport.base.EPassportSdkManager;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class CallFactoryProvider {

    private volatile static SwitchableCallFactory callFactory;

    private CallFactoryProvider() {
        //no-op
    }

    public static SwitchableCallFactory getCallFactory() {
        if (callFactory == null) {
            synchronized (CallFactoryProvider.class) {
                if (callFactory == null) {
                    // Double-checked locking on the volatile field builds both clients at most
                    // once; EPassportSdkManager's context is read only on this first call.
                    callFactory = SwitchableCallFactory.create(createOkHttpClient(), createNetworkService());
                }
            }
        }
        return callFactory;
    }

    private static OkHttpClient createOkHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(60L, TimeUnit.SECONDS);
        client.setReadTimeout(60L, TimeUnit.SECONDS);
        return client;
    }

    private static NVNetworkService createNetworkService() {
        // Mocking follows EPassportSdkManager.isDebug() at creation time; later changes do not
        // reach this already built service.
        return new NVDefaultNetworkService.Builder(EPassportSdkManager.getContext()).enableMock(EPassportSdkManager.isDebug()).build();
    }
}
