/*
 * Creates raw HTTP calls by sending each request to one of two call factories, an OkHttp3 one and
 * an NVNetwork one. The pair is fixed at construction: the first create overload builds both from
 * the two client objects it receives, and the second takes ready-made factories. A flag set
 * through setUseNVNetwork then picks which factory get uses.
 */
package com.sankuai.meituan.retrofit2.callfactory.ok3nv;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.v;

public class Ok3NvCallFactory implements RawCall.Factory {

    private OkHttp3CallFactory okHttpCallFactory;
    private NVNetworkCallFactory nvNetworkCallFactory;
    /**
     * Starts false, so requests go through the OkHttp3 factory until setUseNVNetwork(true) is
     * called.
     */
    private boolean useNVNetwork = false;

    public static Ok3NvCallFactory create(v okHttpClient, com.dianping.nvnetwork.i nvRawCall) {
        return new Ok3NvCallFactory(okHttpClient, nvRawCall);
    }

    public static Ok3NvCallFactory create(OkHttp3CallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        return new Ok3NvCallFactory(okHttpCallFactory, nvNetworkCallFactory);
    }

    protected Ok3NvCallFactory() {
    }

    private Ok3NvCallFactory(v okHttpClient, com.dianping.nvnetwork.i nvRawCall) {
        this.okHttpCallFactory = OkHttp3CallFactory.create(okHttpClient);
        nvNetworkCallFactory = NVNetworkCallFactory.create(nvRawCall);
    }

    private Ok3NvCallFactory(OkHttp3CallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        this.okHttpCallFactory = okHttpCallFactory;
        this.nvNetworkCallFactory = nvNetworkCallFactory;
    }

    public OkHttp3CallFactory getOkHttpCallFactory() {
        return okHttpCallFactory;
    }

    public NVNetworkCallFactory getNvNetworkCallFactory() {
        return nvNetworkCallFactory;
    }

    public void setUseNVNetwork(boolean useNVNetwork) {
        this.useNVNetwork = useNVNetwork;
    }

    @Override
    public RawCall get(final Request request) {
        // The flag is read on each call, so switching it only affects calls created afterwards.
        return useNVNetwork ? nvNetworkCallFactory.get(request) : okHttpCallFactory.get(request);
    }

}
