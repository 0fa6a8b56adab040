package com.meituan.epassport.base.network;

import com.google.gson.Gson;

/**
 * The one Gson the SDK parses answers and stores accounts with.
 */
public enum GsonHolder {
    INSTANCE;

    private final Gson gson = new Gson();

    public Gson getGson() {
        return gson;
    }
}
