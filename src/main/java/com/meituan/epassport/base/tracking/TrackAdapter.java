/*
 * Lets the host app take StatUtil's click, view, page-start and page-end events instead of the
 * Statistics channel. Note that bid comes before cid in each event method.
 */
package com.meituan.epassport.base.tracking;

import android.support.annotation.NonNull;

public interface TrackAdapter {
    /*
    * MV 点击上报
    * */
    void trackClick(@NonNull String pageInfoKey, @NonNull String bid, @NonNull String cid);

    /*
     * MV 曝光上报
     * */
    void trackView(@NonNull String pageInfoKey, @NonNull String bid, @NonNull String cid);

    /*
     * MV 页面可见上报
     * */
    void trackPageStart(@NonNull String pageInfoKey, @NonNull String cid);

    /*
     * MV 页面不可见上报
     * */
    void trackPageEnd(@NonNull String pageInfoKey, @NonNull String cid);
}
