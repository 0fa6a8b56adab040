// Stand-in for the NV network SDK's interceptor (outside code, not served by any registry).
package com.dianping.nvnetwork;

import rx.Observable;

public interface RxInterceptor {
    Observable<Response> intercept(a_2 chain);

    /** The chain: a() is the request, a(request) passes it on to the next interceptor. */
    interface a_2 {
        Request a();

        Observable<Response> a(Request request);
    }
}
