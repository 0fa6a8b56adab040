package com.sankuai.mtnetwork;

import java.util.Map;

/**
 * Define the Rest response callback with the original http response.
 */
public interface ResponseInterceptor {

    /**
     * Called on the request's background thread. params is never null here, and method is an
     * internal name such as "POST_JSON".
     */
    String onResponse(int code, String baseUrl,
                    String url,
                    Map<String, Object> body, Map<String, Object> params,
                    Map<String, String> headers, String rawResponseBody, String method);
}
