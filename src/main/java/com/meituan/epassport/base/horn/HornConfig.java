/*
 * Listens to the remote config key and keeps its "texts" object in a volatile field. The field is
 * replaced whole on each update, so readers on any thread see a complete object. Updates that are
 * disabled or empty keep the previous texts, while a config without "texts" clears them.
 */
package com.meituan.epassport.base.horn;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.common.horn.Horn;

/**
 * Remote config of the SDK ("epassport_config"): texts that replace the SDK's own, by key.
 */
public final class HornConfig {
    private static volatile JsonObject texts = new JsonObject();

    private HornConfig() {
    }

    public static void init(Context context) {
        Horn.register("epassport_config", (enable, result) -> {
            if (enable && !TextUtils.isEmpty(result)) {
                JsonObject config = JsonParser.parseString(result).getAsJsonObject();
                texts = config.has("texts") ? config.getAsJsonObject("texts") : new JsonObject();
            }
        });
    }

    /**
     * Null until a config holding that key has arrived.
     */
    public static String getText(String key) {
        return texts.has(key) ? texts.get(key).getAsString() : null;
    }
}
