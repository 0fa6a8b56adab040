/*
 * Sets the analytics channel name and starts Statistics with an environment whose getters read
 * user, device, location and version data each time they are called. It then registers the
 * library's activity lifecycle callbacks. Because the getters read live values, ids or locations
 * set after init still reach later events.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsActivityLifecycleCallbacks;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.LocationHolder;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

import java.util.Locale;

/**
 * 埋点初始化
 **/
public class StatisticsInitializer extends u {

    public StatisticsInitializer(String name) {
        super(name);
    }

    @Override
    public void a(Application application) {
        // 设置统计的渠道号
        Statistics.setDefaultChannelName("group_mall_b");
        Statistics.initStatistics(application, new AbsEnvironment() {
            @Override
            public String getUid() {
                // The user id text is read from UserCenter2 on every call, so a login after init
                // is reflected.
                return UserCenter2.getInstance().getUserIdText();
            }

            @Override
            public String getLocateCityId() {
                return String.valueOf(LocationHolder.getInstance().getTimestamp());
            }

            @Override
            public String getUUID() {
                // The UUID reported here is AppEnv's session id, which UuidInitializer fills once
                // a UUID is available.
                return AppEnv.DeviceInfo.getSessionId();
            }

            @Override
            public String getAPP() {
                return AppEnv.AppVersion.getVersionName();
            }

            @Override
            public String getCh() {
                return AppEnv.AppVersion.getChannelCode();
            }

            @Override
            public String getLat() {
                double lat = LocationHolder.getInstance().getLatitude();
                // Formats with six decimals in the default locale, so 39.9042 becomes "39.904200",
                // or "39,904200" where the locale uses a comma separator.
                return String.format(Locale.getDefault(), "%.6f", lat);
            }

            @Override
            public String getLng() {
                double lng = LocationHolder.getInstance().getLongitude();
                return String.format(Locale.getDefault(), "%.6f", lng);
            }

            @Override
            public String getAppName() {
                // App name and lch are fixed strings, and getLoginType always returns null.
                return "tuanhaohuo_e";
            }

            @Override
            public String getLch() {
                return "push";
            }

            @Override
            public String getLoginType() {
                return null;
            }
        });

        // Registered after initStatistics, so the environment is in place before any lifecycle
        // callback reaches the library.
        application.registerActivityLifecycleCallbacks(new StatisticsActivityLifecycleCallbacks());
    }
}
