package com.sankuai.mtnetwork;

import com.sankuai.meituan.retrofit2.u;

import java.util.List;

/**
 * Define an interceptor provider, loaded by app key in ApiClientCache to
 * inject its interceptors into api network calls.
 */
public interface InterceptorProvider {

    /**
     * Get the interceptor list
     *
     * @return list of interceptor
     */
    List<u> getInterceptors();
}
