package com.sankuai.mtnetwork;

import com.sankuai.meituan.retrofit2.Response;

/**
 * Told of each mt_network response after Flutter has its reply; found per app key by ResponseCallbackRegistry.
 */
public interface ResponseCallback {

    void onResponse(Response response);

    void onFailure(Throwable throwable);
}
