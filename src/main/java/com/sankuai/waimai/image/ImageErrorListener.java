package com.sankuai.waimai.image;

public interface ImageErrorListener {

    // errorType is 0 for a failed load and 1 for a request that could not be built
    void onError(String url, int errorType, Throwable throwable);
}
