/*
 * Collects user and device identifiers from login and config classes that the host app may or may
 * not contain, reaching them only by reflection so this code runs without compile-time links to
 * them. getPassportUser chooses one of two login sources with the package-name check in
 * ReflectionUtils, while getEpPassportUser reads a third source directly. getUuidByBusiness,
 * getDeviceUuid and getDpid supply the uuid and dpid values that UrlUtils appends to URLs. Most
 * methods catch exceptions and return null or an empty string, so a missing class leads to a
 * missing parameter.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import com.meituan.android.risk.mapi.bean.PassportUser;
import com.meituan.android.risk.mapi.common.log.RiskLogger;

public class IdentityUtils {
    /**
     * A null context falls back to the system context from ReflectionUtils, and null comes back if
     * that also fails.
     */
    public static PassportUser getPassportUser(Context context) {

        if (context == null) {
            context = ReflectionUtils.getSystemContext();
            if (context == null) {
                return null;
            }
        }

        if (ReflectionUtils.isDianpingApp(context)) {
            return getDpPassportUser(context);
        } else {
            return getMtPassportUser(context);
        }
    }

    /**
     * Returns null when the user center or its current user is missing; otherwise the token comes
     * from the user's token field and userId is the id field turned into text, so a missing id
     * reads as the string "null".
     */
    public static PassportUser getMtPassportUser(Context context) {
        if (context == null) {
            return null;
        }
        PassportUser ret = null;
        try {
            // Lookup matches a static getInstance whose single parameter type accepts the
            // context's runtime class.
            Object userCenterObj = invokeStaticWithContext("com.meituan.passport.UserCenter", "getInstance", context);
            if (userCenterObj != null) {
                Object userObj = ReflectionUtils.invokeObjectMethod("getUser", userCenterObj, new Object[0]);
                if (userObj != null) {
                    ret = new PassportUser();
                    Object tokenObj = ReflectionUtils.getObjectField("token", userObj);
                    Object idObj = ReflectionUtils.getObjectField("id", userObj);
                    // A token that is not a String throws ClassCastException, caught below; ret
                    // already exists by then, so the caller gets a PassportUser whose fields are
                    // null.
                    ret.token = (String) tokenObj;
                    ret.userId = String.valueOf(idObj);
                }
            }
        }catch (Exception e){
            RiskLogger.log("getMTPassportUser", e.getMessage(), true);
        }
        return ret;
    }

    /**
     * A PassportUser is returned as soon as the service instance exists, even if token and
     * userIdentifier come back null.
     */
    public static PassportUser getDpPassportUser(Context context) {
        if (context == null) {
            return null;
        }
        PassportUser ret = null;
        try {
            Object accountServiceObj = invokeStaticWithContext("com.dianping.accountservice.impl.DefaultAccountService", "getInstance", context);
            if (accountServiceObj != null) {
                ret = new PassportUser();
                Object tokenObj = ReflectionUtils.invokeObjectMethod("token", accountServiceObj, new Object[0]);
                Object userIdObj = ReflectionUtils.invokeObjectMethod("userIdentifier", accountServiceObj, new Object[0]);
                String token = (String) tokenObj;
                String userId = (String) userIdObj;
                ret.token = token;
                ret.userId = userId;
            }
        }catch (Exception e){
            RiskLogger.log("getDPPassportUser", e.getMessage(), true);
        }
        return ret;
    }

    /**
     * Scans the class's public methods for a static one with the given name and one parameter that
     * accepts the context; the first match in getMethods order wins, and null means none fit.
     * Exceptions from Class.forName and invoke propagate to the caller's catch.
     */
    private static Object invokeStaticWithContext(String className, String methodName, Context context) throws Exception {
        for (Method m : Class.forName(className).getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers())
                    && types.length == 1 && types[0].isInstance(context)) {
                return m.invoke(null, context);
            }
        }
        return null;
    }

    /**
     * Returns a non-null PassportUser unless no context can be found, because it is created before
     * either lookup; token and userId stay null when their lookups fail.
     */
    public static PassportUser getEpPassportUser(Context context) {
        if (context == null) {
            context = ReflectionUtils.getSystemContext();
            if (context == null) {
                return null;
            }
        }

        PassportUser ret = null;
        try {
            ret = new PassportUser();
            Object tokenObj = ReflectionUtils.invokeStaticMethodWithArgs("com.meituan.epassport.base.EPassportSdkManager", "getToken", new Object[0]);
            ret.token = (String) tokenObj;

            Object userObj = ReflectionUtils.invokeStaticMethodWithArgs("com.meituan.epassport.base.EPassportSdkManager", "getAccount", new Object[0]);
            if (userObj != null) {
                Object bizAcctIdObj = ReflectionUtils.invokeObjectMethod("getBizAcctId", userObj, new Object[0]);
                // String.valueOf turns a null account id into the string "null".
                ret.userId = String.valueOf(bizAcctIdObj);
            }
        }catch (Exception e){
            RiskLogger.log("getDPPassportUser", e.getMessage(), true);
        }
        return ret;
    }

    /**
     * Only the app that matches the package-name check yields a uuid here; any other app, or any
     * reflection failure, returns an empty string.
     */
    public static String getDeviceUuid(Context context) {

        if (context == null) {
            context = ReflectionUtils.getSystemContext();
            if (context == null) {
                return "";
            }
        }

        String uuid = "";
        try {
            if (ReflectionUtils.isDianpingApp(context)) {
                uuid = (String) ReflectionUtils.invokeStaticMethod("com.dianping.app.Environment", "uuid");
            }
        }catch (Exception e){
        }

        return uuid;
    }

    /**
     * The package-name check chooses the branch: one reads uuid from a config provider object, the
     * other asks an analyzer to append its parameters to the URL and reads the uuid query
     * parameter back out of the result. Either branch may return null, which UrlUtils treats like
     * empty.
     */
    public static String getUuidByBusiness(Context context,String hostUrl) {


        // hostUrl must be non-null, since this copy runs outside the try blocks.
        String url = new String(hostUrl);
        String uuid = "";

        if (ReflectionUtils.isDianpingApp(context)) {
            try {
                Object mApiServiceConfigObject = ReflectionUtils.invokeStaticMethod("com.dianping.dataservice.mapi.MApiServiceConfig","getProvider");
                if(mApiServiceConfigObject != null) {
                    uuid = (String) ReflectionUtils.invokeObjectMethod("uuid", mApiServiceConfigObject, null);
                }
            }catch (Exception e){
                RiskLogger.log("reflect getUuidByBusiness", "exception = " + e.getMessage(), true);
            }
        } else {
            try{
                Object analyzesetObj = ReflectionUtils.invokeStaticMethod("com.meituan.android.singleton.ApiAnalyzerProcessorSingleton", "getAnalyzerInstance");
                // If the analyzer singleton is null, invokeObjectMethod returns null and uuid
                // stays empty.
                String analyzeUrl = (String) ReflectionUtils.invokeObjectMethod("appendAnalyzeParams", analyzesetObj, new Object[] {url});

                if(analyzeUrl != null) {
                    Uri uri = Uri.parse(analyzeUrl);
                    uuid = uri.getQueryParameter("uuid");
                }
            }catch (Exception e){
                RiskLogger.log("reflect invokeUuidByAnalyzeParams", "exception = " + e.getMessage(), true);
            }
        }
        return uuid;
    }

    /**
     * Tries the provider's dpid first and falls back to the id manager only when that is null or
     * empty; an app that fails the package-name check gets an empty string at once.
     */
    public static String getDpid(Context context) {

        if (!ReflectionUtils.isDianpingApp(context)) {
            return "";
        }

        String dpid = "";
        try {
            Object mApiServiceConfigObject = ReflectionUtils.invokeStaticMethod("com.dianping.dataservice.mapi.MApiServiceConfig", "getProvider");
            if (mApiServiceConfigObject != null) {
                dpid = (String) ReflectionUtils.invokeObjectMethod("dpid", mApiServiceConfigObject, null);
            }

            if (TextUtils.isEmpty(dpid)) {
                Object dpIdManagerObject = ReflectionUtils.invokeStaticMethod("com.dianping.app.DpIdManager", "getInstance");
                if(dpIdManagerObject != null)
                {
                    dpid = (String) ReflectionUtils.invokeObjectMethod("getDpid", dpIdManagerObject, null);
                }
            }
        }catch (Exception e){
            RiskLogger.log("reflect invokeDpidMethod", "exception = " + e.getMessage(), true);
        }
        return dpid;
    }
}
