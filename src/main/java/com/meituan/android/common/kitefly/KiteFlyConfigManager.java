/*
 * Keeps per-tag sampling rules that arrive from Horn under the key "babel", and decides whether an
 * event with a given tag should be sampled. init stores the context and registers the callback.
 * Each enabled callback flattens the JSON payload into tag-to-JSON strings, takes out the "pickup"
 * entry for PickupHandler, and turns each remaining entry's "direct" object into a SampleConfig in
 * a shared static concurrent map. shouldSample and getSampleRatio both read that map through one
 * rate lookup on a 0 to 10000 scale.
 */
package com.meituan.android.common.kitefly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.AnyThread;
import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.metricx.logging.Logger;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class KiteFlyConfigManager {

    private static final String PICKUP = "pickup";
    /**
     * Receives any exception thrown while applying a payload's tag configs.
     */
    private final ErrorReporter errorReporter;

    @SuppressLint("StaticFieldLeak")
    private static KiteFlyConfigManager instance;

    /**
     * Set only by init; the process-name lookup for blacklists uses it.
     */
    private Context context;
    private static String pickup;
    private static Map<String, SampleConfig> configMap = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    private KiteFlyConfigManager() {
        errorReporter = new ErrorReporter("KiteFlyConfigError", 2, 2000L);
    }

    public void init (Context context) {
        this.context = context;
        registerHornCallback();
    }

    public static KiteFlyConfigManager getInstance() {
        if (instance == null) {
            synchronized (KiteFlyConfigManager.class) {
                if (instance == null) {
                    instance = new KiteFlyConfigManager();
                }
            }
        }
        return instance;
    }

    private void registerHornCallback() {
        HornCallback callback = new HornCallback() {

            // Empty or unparsable input yields an empty map, so a bad payload changes no stored
            // rules. Nested objects come back as their JSON text, which applyConfigs parses again.
            private Map<String, String> parseConfigMap(String jsonData) {
                try {
                    if (TextUtils.isEmpty(jsonData)) {
                        return new HashMap<>();
                    }
                    JSONObject jsonObject = new JSONObject(jsonData);
                    Iterator<String> iterator = jsonObject.keys();
                    Map<String, String> configMap = new HashMap<>();
                    String key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        configMap.put(key, jsonObject.getString(key));
                    }
                    return configMap;
                } catch (Throwable t) {
                    return new HashMap<>();
                }
            }

            private boolean applyConfigs(Map<String, String> configMap) {
                if (configMap == null) {
                    return false;
                }
                try {
                    // Entries with empty text or no "direct" object are skipped and keep any rule
                    // stored earlier. Entries are only added or replaced, so a tag dropped from
                    // the payload keeps its old rule. One malformed entry stops the loop: tags
                    // handled before it are updated, and later ones are not.
                    for (Map.Entry<String, String> entry : configMap.entrySet()) {
                        String tag = entry.getKey();
                        String json = configMap.get(tag);
                        if (TextUtils.isEmpty(json)) {
                            continue;
                        }
                        JSONObject sampleJson = new JSONObject(json);
                        SampleConfig config = new SampleConfig();
                        JSONObject directJson = sampleJson.optJSONObject("direct");
                        if (directJson == null) {
                            continue;
                        }
                        SampleConfig.DirectConfig directConfig = new SampleConfig.DirectConfig();
                        // opt defaults apply when a key is missing: toggle becomes false, so the
                        // tag samples nothing, and samplerate_type becomes 0.
                        directConfig.enabled = directJson.optBoolean("toggle");
                        directConfig.samplerateType = directJson.optInt("samplerate_type");
                        directConfig.userSamplerate = directJson.optBoolean("user_samplerate");
                        directConfig.countSamplerate = directJson.optInt("count_samplerate");
                        directConfig.processBlacklist.clear();
                        JSONArray array = directJson.optJSONArray("process_blacklist");
                        if (array != null) {
                            int count = array.length();
                            String process;
                            for (int i = 0; i < count; i++) {
                                process = array.getString(i);
                                directConfig.processBlacklist.add(process);
                            }
                        }
                        config.config = directConfig;
                        KiteFlyConfigManager.configMap.put(tag, config);
                    }
                    return true;
                } catch (Throwable e) {
                    errorReporter.report(e);
                    return false;
                }
            }

            @Override
            public void onChanged(boolean enable, String s) {
                Logger.getInstance().log("enable: ", enable, "result", s);
                if (!enable) {
                    return;
                }
                Map<String, String> configMap = parseConfigMap(s);
                // Removed so that pickup is not parsed as a tag. The static field becomes null
                // when the payload lacks it.
                pickup = configMap.remove(PICKUP);
                applyConfigs(configMap);

                if (!TextUtils.isEmpty(pickup)) {
                    PickupHandler.handle(pickup);
                }
            }
        };
        Horn.register("babel", callback);
    }

    /**
     * 是否采样
     *
     * @param tag 要采样的tag
     * @return 当前tag是否采样
     */
    @AnyThread
    boolean shouldSample(String tag) {
        // With countSamplerate 2500, 2500 of the 10000 possible draws fall below it, so about 25%
        // of calls return true.
        return random.nextInt(10_000) < getSampleRateValue(tag);
    }

    double getSampleRatio(String tag) {
        // A rate of 2500 gives 0.25.
        return getSampleRateValue(tag) / 10_000.0;
    }

    /**
     * Checks run in order. An unknown tag or a missing direct config gives 10000, so everything is
     * sampled. A disabled toggle or a blacklisted process gives 0. Type 0 gives all or nothing by
     * userSamplerate, type 1 gives countSamplerate, and any other type gives 10000.
     */
    private int getSampleRateValue(String tag) {
        if (configMap == null) {
            return 10_000;
        }
        SampleConfig tagConfig = configMap.get(tag);
        if (tagConfig == null) {
            return 10_000;
        }
        SampleConfig.DirectConfig directConfig = tagConfig.config;
        if (directConfig == null) {
            return 10_000;
        }
        if (!directConfig.enabled) {
            return 0;
        }
        List<String> processBlacklist = directConfig.processBlacklist;
        String processName = ProcessUtils.getCurrentProcessName(context);
        if (processBlacklist.contains(processName)) {
            return 0;
        }
        if (directConfig.samplerateType == 0) {
            return directConfig.userSamplerate ? 10_000 : 0;
        } else if (directConfig.samplerateType == 1) {
            // Not clamped: values above 10000 make shouldSample always true and the ratio above 1,
            // and negative values make it never true.
            return directConfig.countSamplerate;
        } else {
            return 10_000;
        }
    }

}
