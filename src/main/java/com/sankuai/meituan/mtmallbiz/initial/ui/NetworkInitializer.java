/*
 * Builds one network service with five request interceptors and mocking turned on, then hands it
 * to MtNetworkPlugin as its HTTP factory. The service is not kept anywhere else after this method
 * returns.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.net.interceptor.HeaderInterceptor;
import com.sankuai.meituan.mtmallbiz.net.interceptor.HostInterceptor;
import com.sankuai.meituan.mtmallbiz.net.interceptor.LogcatInterceptor;
import com.sankuai.meituan.mtmallbiz.net.interceptor.ResponseInterceptor;
import com.sankuai.meituan.mtmallbiz.net.interceptor.RiskInterceptor;

/**
 * 网络请求库初始化
 **/
public class NetworkInitializer extends u {

    public NetworkInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // RiskInterceptor is the only interceptor here that receives the Application. The five are
        // added in this fixed sequence, so a new interceptor's position depends on where its
        // addRxInterceptor call goes.
        NVDefaultNetworkService networkService = new NVDefaultNetworkService.Builder(app)
                .addRxInterceptor(new ResponseInterceptor())
                .addRxInterceptor(new HostInterceptor())
                .addRxInterceptor(new HeaderInterceptor())
                .addRxInterceptor(new LogcatInterceptor())
                .addRxInterceptor(new RiskInterceptor(app))
                .enableMock(true)
                .build();

        // mt-network
        com.sankuai.mtnetwork.MtNetworkPlugin.setHttpFactory(com.sankuai.meituan.retrofit2.c.b.a_2.a(networkService));
    }
}
