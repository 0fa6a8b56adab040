/*
 * Keeps one process-wide copy of the risk config, parsed with Gson from the JSON string returned
 * by getRiskConfig, and answers two questions from it: whether a URL should be risk-checked and
 * whether a channel's service is enabled. refreshConfig compares the latest JSON against the
 * cached string and reparses only when it changed or became empty. isRiskUrl and
 * isServiceAvailable then read the parsed RiskConfigInfo. configJson and configInfo are shared
 * state held under the instance monitor, so callers refresh first and then query, as checkRiskUrl
 * and isServiceAvailable do.
 */
package com.meituan.android.risk.mapi.strategy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.risk.mapi.RiskChecker;
import com.meituan.android.risk.mapi.common.log.RiskLogger;
import com.meituan.android.risk.mapi.bean.RiskConfigInfo;
import com.meituan.android.risk.mapi.utils.ReflectionUtils;

public class RiskStrategyManager {
    /**
     * Last JSON accepted by parseConfig: null before the first parse, and an empty string after an
     * empty config cleared it.
     */
    private String configJson = null;
    private RiskConfigInfo configInfo = null;
    private static RiskStrategyManager instance = null;
    private static Object lock = new Object();

    private RiskStrategyManager() {

    }

    /**
     * Creates the singleton on the first call; the second null check inside lock stops two threads
     * that both saw null from each building an instance.
     */
    public static RiskStrategyManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RiskStrategyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when parseConfig ran and succeeded; an unchanged config, a null context,
     * or an empty config with nothing cached all return false. Example: a cached "{a}" and a new
     * "{A}" compare equal when case is ignored, so no reparse happens.
     */
    public synchronized boolean refreshConfig(Context context) {
        if(context==null){
            return false;
        }
        final String risk = MTGuard.getRiskConfig();

        // An empty new config only matters when something was cached; parseConfig then clears both
        // fields.
        if (TextUtils.isEmpty(risk)) {
            if (!TextUtils.isEmpty(configJson)) {
                //如果不为空，解析
                return parseConfig(risk);
            }
        } else {
            if (TextUtils.isEmpty(configJson)) {
                //原来也是空
                return parseConfig(risk);
            } else if(!configJson.equalsIgnoreCase(risk)){
                return parseConfig(risk);
            }
        }
        return false;
    }

    /**
     * On a Gson failure it returns false and keeps the previous JSON and parsed info, so the next
     * refresh sees a difference and tries the same string again.
     */
    public boolean parseConfig(String configJson){
        if (TextUtils.isEmpty(configJson)) {
            this.configInfo = null;
            this.configJson = "";
        } else {
            RiskConfigInfo info = null;
            try{
                info  = new Gson().fromJson(configJson, RiskConfigInfo.class);
            }catch (Exception e){
                return false;
            }
            this.configJson = configJson;
            this.configInfo = info;
        }
        return true;
    }

    /**
     * A URL qualifies only if its host ends with some white_host entry, equals no black_host
     * entry, and the full URL starts with no black_url prefix, so an empty or missing white list
     * makes every URL return false. Example: host api.example.com with white entry example.com
     * passes the suffix test.
     */
    public synchronized boolean isRiskUrl(String url) {
        if (configInfo != null && !TextUtils.isEmpty(url)) {
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            }catch (Exception e){
                RiskLogger.log("RiskStrategyManager","parse url error " + e.getMessage(), true);
            }

            if(uri==null){
                return false;
            }

            // A URL without a host yields null here; endsWith then throws, the catch logs it and
            // the method returns false.
            String host = uri.getHost();
            try {
                boolean hitWhite = false;
                if (configInfo.white_host != null
                        && configInfo.white_host.size() > 0) {
                    for (int i = 0; i < configInfo.white_host.size(); i++) {
                        if (host.endsWith(configInfo.white_host.get(i))) {
                            hitWhite = true;
                        }
                    }
                }

                if (!hitWhite) {
                    return false;
                }

                boolean hitBlackHost = false;
                if (configInfo.black_host != null
                        && configInfo.black_host.size() > 0) {
                    for (int i = 0; i < configInfo.black_host.size(); i++) {
                        if (host.equals(configInfo.black_host.get(i))) {
                            hitBlackHost = true;
                        }
                    }
                }

                if (hitBlackHost) {
                    return false;
                }

                boolean hitBlackUrl = false;
                if (configInfo.black_url != null
                        && configInfo.black_url.size() > 0) {
                    for (int i = 0; i < configInfo.black_url.size(); i++) {
                        if (url.startsWith(configInfo.black_url.get(i))) {
                            hitBlackUrl = true;
                        }
                    }
                }
                return !hitBlackUrl;
            }catch (Exception e){
                RiskLogger.log("RiskStrategyManager","parse isRiskDomainUrl error " + e.getMessage(), true);
            }
        }
        return false;
    }

    /**
     * Returns true when it cannot decide: a null channel, no obtainable context, no parsed config
     * or no available block.
     */
    public boolean isServiceAvailable(Context context, RiskChecker.RiskChannel channel) {

        if (channel == null) {
            return true;
        }

        if (context == null) {
            context = ReflectionUtils.getSystemContext();

            if(context==null){
                return true;
            }
        }
        RiskConfigInfo info;
        // Refresh and read share one lock, so info is the config that this refresh left; the
        // channel check afterwards runs on that local copy.
        synchronized (this) {
            refreshConfig(context);
            info = configInfo;
        }
        if (info != null && info.available != null) {
            // The MT channel reads available.mt; every other channel reads available.mapi.
            if (channel == RiskChecker.RiskChannel.MT) {
                return info.available.mt;
            } else {
                return info.available.mapi;
            }
        }
        return true;
    }
}
