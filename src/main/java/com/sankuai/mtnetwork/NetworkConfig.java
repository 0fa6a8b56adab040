package com.sankuai.mtnetwork;

import com.sankuai.meituan.retrofit2.h.a_2.a_3;

import java.util.List;

/**
 * Network config
 *
 */
public final class NetworkConfig {

    /**
     * volatile lets the double-checked lazy init publish a fully built instance.
     */
    private volatile static NetworkConfig instance;

    private a_3 httpFactory;
    private boolean debugEnabled = false;
    private ResponseInterceptor requestInterceptor;
    private boolean enabled = true;
    private RequestProcessor requestProcessor;

    public static NetworkConfig getInstance() {
        if (instance == null) {
            synchronized (NetworkConfig.class) {
                if (instance == null) {
                    instance = new NetworkConfig();
                }
            }
        }
        return instance;
    }

    private NetworkConfig() {

    }

    /**
     * set a custom network factory
     */
    public void setHttpFactory(a_3 httpFactory) {
        this.httpFactory = httpFactory;
    }

    /**
     * get the custom network factory
     *
     * @return network {@link a_3} instance, null if none was set
     */
    public a_3 getHttpFactory() {
        return httpFactory;
    }

    /**
     * is debug mode, if in debug mode, error messages get details from the request processor
     *
     * @return true for debug mode
     */
    public boolean isDebug() {
        return debugEnabled;
    }

    /**
     * Get request processor, only loaded in debug mode
     *
     * @return interface instance
     */
    public RequestProcessor getRequestProcessor() {
        // A found processor is cached, and a miss is retried on every call while in debug mode.
        // Outside debug mode this returns null, because the field is only loaded here.
        if (isDebug()
                && requestProcessor == null) {
            List services
                    = com.sankuai.meituan.serviceloader.ServiceLoader.loadServices(RequestProcessor.class, "request_process",
                    new Object[0]);
            if (!ListUtils.isEmpty(services)
                    && services.get(0) != null) {
                requestProcessor = (RequestProcessor) services.get(0);
            }
        }
        return requestProcessor;
    }

    /**
     * Whether requests run on the request processor's or the default executor
     *
     * @return true for enabled
     */
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Get the interceptor that receives the raw response body of each request.
     *
     * @return null if no interceptor is registered
     */
    public ResponseInterceptor getRequestInterceptor() {
        // Unlike the processor lookup, this one does not depend on debug mode. A miss is retried
        // on each call.
        if(requestInterceptor == null) {
            List serviceList = com.sankuai.meituan.serviceloader.ServiceLoader.loadServices(ResponseInterceptor.class,
                    "request_interceptor", new Object[0]);
            if(!ListUtils.isEmpty(serviceList)){
                if(serviceList.get(0) != null) {
                    requestInterceptor = (ResponseInterceptor) serviceList.get(0);
                }
            }
        }
        return requestInterceptor;
    }

}
