/*
 * Extends the base download API with a concurrent map from string keys to calls.
 */
package com.sankuai.meituan.kernel.net.msi;

import com.meituan.msi.annotations.MsiNewApi;
import com.meituan.network.download.BaseDownloadApi;
import com.sankuai.meituan.retrofit2.Call;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MsiNewApi
public class DownloadApi extends BaseDownloadApi {
    /**
     * ConcurrentHashMap rejects null keys and values, so neither may be stored.
     */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
}
