/*
 * Prepares risk-check requests: appendCommonParams adds identity and client query parameters to a
 * URL, buildTokenParams builds a token map checked against existing header values, and
 * checkRiskUrl asks the strategy manager whether a URL needs the check. A parameter is added only
 * when the URL or headers lack a non-empty value for it, so existing values win. Identity values
 * come from IdentityUtils and AppInfoUtils, and the caller supplies both PassportUser arguments.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.bean.PassportUser;
import com.meituan.android.risk.mapi.strategy.RiskStrategyManager;
import com.meituan.android.yoda.YodaConfirm;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    private static String dianpingPackage = "com.dianping.v1";

    /**
     * Each presence check reads the original uri, while additions go to builder, so adding one
     * parameter never affects the check for another.
     */
    public static String appendCommonParams(Context context, String url, PassportUser mtUser, PassportUser dpUser) {
        // A null context or an empty url returns the input unchanged.
        if(context==null || TextUtils.isEmpty(url)){
            return url;
        }

        Uri uri = Uri.parse(url);
        if(uri==null){
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        if(TextUtils.isEmpty(uri.getQueryParameter("userid"))){
            //需要添加userid
            if (mtUser != null && !TextUtils.isEmpty(mtUser.userId)) {
                builder.appendQueryParameter("userid", mtUser.userId);
            }
        }

        if(TextUtils.isEmpty(uri.getQueryParameter("uuid"))){
            // The business uuid is preferred and the device uuid is the fallback; if both are
            // empty, no uuid parameter is added.
            String uuid = IdentityUtils.getUuidByBusiness(context,url);
            if (TextUtils.isEmpty(uuid)) {
                uuid = IdentityUtils.getDeviceUuid(context);
            }
            if (!TextUtils.isEmpty(uuid)) {
                builder.appendQueryParameter("uuid", uuid);
            }
        }


        if (ReflectionUtils.isDianpingApp(context) && TextUtils.isEmpty(uri.getQueryParameter("dpid"))) {
            String dpid = IdentityUtils.getDpid(context);
            if (!TextUtils.isEmpty(dpid)) {
                builder.appendQueryParameter("dpid", dpid);
            }
        }

        // ep_uid is taken from dpUser, the second PassportUser argument.
        if (TextUtils.isEmpty(uri.getQueryParameter("ep_uid")) && dpUser != null && !TextUtils.isEmpty(dpUser.userId)) {
            builder.appendQueryParameter("ep_uid", dpUser.userId);
        }

        if (TextUtils.isEmpty(uri.getQueryParameter("c_sec_platform"))) {
            builder.appendQueryParameter("c_sec_platform", "1");
        }

        if (TextUtils.isEmpty(uri.getQueryParameter("c_sec_versionname"))) {
            // An empty versionName is still appended, as an empty value.
            builder.appendQueryParameter("c_sec_versionname", AppInfoUtils.getVersionName(context));
        }

        if (TextUtils.isEmpty(uri.getQueryParameter("c_sec_pkgname"))) {
            builder.appendQueryParameter("c_sec_pkgname", AppInfoUtils.getPackageName(context));
        }

        if (TextUtils.isEmpty(uri.getQueryParameter("c_sec_version"))) {
            builder.appendQueryParameter("c_sec_version", "1.0.0.6");
        }

        return builder.build().toString();
    }

    /**
     * The readiness and version entries depend only on the confirm SDK's state. token and ep_token
     * come from mtUser and dpUser unless headParam already holds a non-empty value for that key.
     * Example: headParam {token: ""} with mtUser.token t1 yields token=t1.
     */
    public static Map<String, String> buildTokenParams(Context context, Map<String, String> headParam, PassportUser mtUser, PassportUser dpUser) {
        Map<String, String> tokenParams = new HashMap<String, String>();

        boolean isYodaReady = YodaConfirm.isInterceptReady();
        String yodaVersion = YodaConfirm.getVersion();

        if (isYodaReady) {
            tokenParams.put("yodaReady", "native");
        }
        if (!TextUtils.isEmpty(yodaVersion)) {
            tokenParams.put("yodaVersion", yodaVersion);
        }

        if (mtUser != null && !TextUtils.isEmpty(mtUser.token)) {
            if (headParam == null || headParam.size() == 0) {
                //没有参数
                tokenParams.put("token", mtUser.token);
            } else {
                //参数中是否包含token,如果不包含则添加
                if (!headParam.containsKey("token") || TextUtils.isEmpty(headParam.get("token"))) {
                    tokenParams.put("token", mtUser.token);
                }
            }
        }

        if (dpUser != null && !TextUtils.isEmpty(dpUser.token)) {
            if (headParam == null || headParam.size() == 0) {
                //没有参数
                tokenParams.put("ep_token", dpUser.token);
            } else {
                //参数中是否包含ep_token,如果不包含则添加
                if (!headParam.containsKey("ep_token") || TextUtils.isEmpty(headParam.get("ep_token"))) {
                    tokenParams.put("ep_token", dpUser.token);
                }
            }
        }

        return tokenParams;
    }

    /**
     * Refreshes the shared config before the URL test so a newly delivered config applies; the two
     * calls take the lock separately, so another refresh may run between them. A null context
     * falls back to the system context, and the method returns false if none exists.
     */
    public static boolean checkRiskUrl(Context context,String url)
    {

        if(TextUtils.isEmpty(url)){
            return false;
        }

        if (context == null) {
            context = ReflectionUtils.getSystemContext();
            if(context==null){
                return false;
            }
        }

        RiskStrategyManager.getInstance().refreshConfig(context);
        return RiskStrategyManager.getInstance().isRiskUrl(url);
    }
}
