/*
 * Supplies the web container with the values it asks for about the user, location, device and app.
 * Every getter reads live from UserCenter2, LocationHolder, AppEnv or the application context on
 * each call. Nothing is cached here, so results follow later changes to those sources.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.titans;

import android.text.TextUtils;

import com.meituan.android.common.channel.ChannelReader;
import com.meituan.android.common.unionid.oneid.util.AppUtil;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.LocationHolder;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

import java.util.HashMap;
import java.util.Map;

public class KNBEnvironment implements KNBWebManager.IEnvironment {

    @Override
    public String getUserToken() {
        return UserCenter2.getInstance().getToken();
    }

    @Override
    public String getCityId() {
        // Returns the location timestamp as text, the same value getLocateCityId gives. The two
        // name getters likewise both return the location provider.
        return String.valueOf(LocationHolder.getInstance().getTimestamp());
    }

    @Override
    public String getCityName() {
        return LocationHolder.getInstance().getProvider();
    }

    @Override
    public String getLocateCityId() {
        return String.valueOf(LocationHolder.getInstance().getTimestamp());
    }

    @Override
    public String getLocateCityName() {
        return LocationHolder.getInstance().getProvider();
    }

    @Override
    public String getLat() {
        return String.valueOf(LocationHolder.getInstance().getLatitude());
    }

    @Override
    public String getLng() {
        return String.valueOf(LocationHolder.getInstance().getLongitude());
    }

    @Override
    public String getUserId() {
        return UserCenter2.getInstance().getUserIdText();
    }

    @Override
    public String getUUID() {
        return AppEnv.DeviceInfo.getSessionId();
    }

    @Override
    public String getFingerprint() {
        // Answers the fingerprint request with the session token from AppEnv, not with
        // DeviceFingerprint.
        return AppEnv.SessionToken.getToken();
    }

    @Override
    public String getDeviceId() {
        return AppEnv.DeviceInfo.getOpenId();
    }

    @Override
    public String getKNBAppId() {
        return AppEnv.DeviceInfo.buildTag;
    }

    @Override
    public Map<String, String> getAppInfoExtras() {
        // A new map is built per call, so callers may change it freely. Example: a release build
        // whose channel reads empty yields packageType=prod, flavor="" and
        // downloadChannel=unknown, while a non-release build gives packageType=dev.
        Map<String, String> tags = new HashMap<>();

        if (AppEnv.AppVersion.isRelease()) {
            tags.put("packageType", "prod");
        } else {
            tags.put("packageType", "dev");
        }
        //没有flavor
        tags.put("flavor", "");

        String channel = ChannelReader.getChannel(com.sankuai.meituan.mtmallbiz.account2.AppContextHolder.getAppContext());
        if (TextUtils.isEmpty(channel)) {
            tags.put("downloadChannel", "unknown");
        } else {
            tags.put("downloadChannel", channel);
        }
        return tags;
    }

    @Override
    public String getIMEI() {
        return AppUtil.getIMEI1(AppContextHolder.getAppContext());
    }

    @Override
    public String getMac() {
        return AppUtil.getWifiMac(AppContextHolder.getAppContext());
    }

    @Override
    public String getChannel() {
        // Unlike getAppInfoExtras, the channel is passed on as read, with no "unknown" substitute
        // for an empty value.
        return ChannelReader.getChannel(AppContextHolder.getAppContext());
    }

    @Override
    public String getDeviceLevel() {
        return String.valueOf(com.meituan.metrics.util.d.a(AppContextHolder.getAppContext()));
    }

    @Override
    public boolean geolocationEnable() {
        // Always true, so geolocation is reported as enabled on every call.
        return true;
    }

    @Override
    public String getWebviewUri() {
        // A constant in-app URI under this app's own scheme, which SchemeWhiteList also lists as a
        // prefix.
        return "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/web";
    }
}
