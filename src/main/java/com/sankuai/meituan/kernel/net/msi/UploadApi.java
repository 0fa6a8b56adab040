/*
 * Extends the base upload API with a concurrent map from string keys to upload calls.
 */
package com.sankuai.meituan.kernel.net.msi;

import com.meituan.msi.annotations.MsiNewApi;
import com.meituan.network.upload.BaseUploadApi;
import com.sankuai.meituan.retrofit2.Call;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MsiNewApi
public class UploadApi extends BaseUploadApi {
    /**
     * ConcurrentHashMap rejects null keys and values, so neither may be stored.
     */
    private final Map<String, Call> uploadCalls = new ConcurrentHashMap<>();
}
