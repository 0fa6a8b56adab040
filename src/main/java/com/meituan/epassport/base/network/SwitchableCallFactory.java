/*
 * Call factory that hands each Retrofit request to either an OkHttp-backed or an NV-backed
 * delegate, chosen by the useNvNetwork flag.
 */
package com.meituan.epassport.base.network;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Request;
import com.squareup.okhttp.OkHttpClient;

public class SwitchableCallFactory implements com.sankuai.meituan.retrofit2.h.a_2.a_3 {

    private com.sankuai.meituan.retrofit2.c.d.a_2 okHttpCallFactory;
    private com.sankuai.meituan.retrofit2.c.b.a_2 nvCallFactory;
    /**
     * Starts false, so requests use OkHttp until ApiServiceFactory.getService sets the flag.
     */
    private boolean useNvNetwork = false;

    public static SwitchableCallFactory create(OkHttpClient client, NVNetworkService service) {
        return new SwitchableCallFactory(client, service);
    }

    protected SwitchableCallFactory(){
    }

    private SwitchableCallFactory(OkHttpClient client, NVNetworkService service) {
        this.okHttpCallFactory = com.sankuai.meituan.retrofit2.c.d.a_2.a(client);
        this.nvCallFactory = com.sankuai.meituan.retrofit2.c.b.a_2.a(service);
    }

    public void setUseNvNetwork(boolean enable) {
        this.useNvNetwork = enable;
    }

    @Override
    public com.sankuai.meituan.retrofit2.h.a_2 get(Request request) {
        // The flag is read as each call is created, so switching it affects only later calls, not
        // calls already created.
        if (useNvNetwork) {
            return nvCallFactory.get(request);
        } else {
            return okHttpCallFactory.get(request);
        }
    }
}
