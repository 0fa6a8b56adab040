/*
 * Callback that gets either the bgSources list of a request or its error.
 */
package com.meituan.epassport.base.network;

import java.util.List;

public interface BgSourcesCallback {
    void onBgSourcesReceived(List<Integer> bgSources);

    void onBgSourcesFailed(Throwable error);
}
