// Stand-in for the NV network SDK's service interface (outside code, not served by any registry).
package com.dianping.nvnetwork;

import rx.Observable;

public interface NVNetworkService {
    Observable<Response> exec(Request request);
}
