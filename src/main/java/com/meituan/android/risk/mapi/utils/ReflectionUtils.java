/*
 * Small reflection helpers that let the SDK call host-app classes by name and find a Context
 * without being handed one. The invoke and field helpers return null on a null target or empty
 * name, and on a reflective failure they log the exception instead of throwing, so callers test
 * for null rather than catch. getSystemContext is the common fallback when a caller passes a null
 * context, and the package-name check uses it too.
 */
package com.meituan.android.risk.mapi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.risk.mapi.common.log.RiskLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
    /**
     * Matches the context's package name exactly against a literal; a null context is replaced by
     * the system context, and if none is found the answer is false.
     */
    public static boolean isDianpingApp(Context context) {

        if (context == null) {
            context = getSystemContext();
            if (context == null) {
                return false;
            }
        }

        if ("com.dianping.v1".equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * Parameter types come from each argument's runtime class, so passing a String finds m(String)
     * but not m(CharSequence), and a boxed Integer never matches an int parameter. A null or empty
     * argument array looks up the no-argument overload. Only methods declared on the object's own
     * class are searched, and arguments must be non-null because getClass runs before the try.
     */
    public static Object invokeObjectMethod(String methodName, Object reflectObject, Object[] reflectParam) {
        if (reflectObject == null || TextUtils.isEmpty(methodName)) {
            return null;
        }

        Object tempReturn = null;
        Class<?>[] reflectParamClass = null;
        if (reflectParam != null && reflectParam.length > 0) {
            reflectParamClass = new Class<?>[reflectParam.length];
            for (int i = 0; i < reflectParam.length; i++) {
                reflectParamClass[i] = reflectParam[i].getClass();
            }
        }
        try {
            Method reflectMethod = reflectObject.getClass().getDeclaredMethod(methodName, reflectParamClass);
            if (reflectMethod != null) {
                tempReturn = reflectMethod.invoke(reflectObject, reflectParam);
            }
        } catch (Exception e) {
            RiskLogger.log("invokeObjectMethod", "methodName = " + methodName + ", exception = " + e.getMessage(), true);
        }
        return tempReturn;
    }

    /**
     * Reads a field declared on the object's own class, not an inherited one; accessibility is not
     * overridden, so only fields open to this code by normal Java rules are read and others end in
     * the catch as null.
     */
    public static Object getObjectField(String fieldName, Object reflectObject) {
        if (reflectObject == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        Object tempReturn = null;

        try {
            Field reflectField = reflectObject.getClass().getDeclaredField(fieldName);
            if (reflectField != null) {
                tempReturn = reflectField.get(reflectObject);
            }
        } catch (Exception e) {
            RiskLogger.log("takeObjectField", "memberName = " + fieldName + ", exception = " + e.getMessage(), true);
        }
        return tempReturn;
    }

    /**
     * Looks up a public no-argument method, inherited ones included; passing the Class as receiver
     * is harmless because invoke ignores the receiver for static methods.
     */
    public static Object invokeStaticMethod(String className, String methodName) {
        Object tempReturn = null;

        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            return null;
        }
        try {
            Class<?> reflectClass = Class.forName(className);
            if (reflectClass != null) {
                Method reflectMethod = reflectClass.getMethod(methodName);
                if (reflectMethod != null) {
                    tempReturn = reflectMethod.invoke(reflectClass, (Object[]) null);
                }
            }
        } catch (Exception e) {
            RiskLogger.log("invokeStaticMethod", className + "." + methodName + ", exception = " + e.getMessage(), true);
        }
        return tempReturn;
    }

    /**
     * Uses the same argument-type rule as invokeObjectMethod, but getMethod searches public
     * methods including inherited ones.
     */
    public static Object invokeStaticMethodWithArgs(String className, String methodName, Object[] reflectParam) {
        Object tempReturn = null;

        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Class<?>[] reflectParamClass = null;
        if (reflectParam != null && reflectParam.length > 0) {
            reflectParamClass = new Class<?>[reflectParam.length];
            for (int i = 0; i < reflectParam.length; i++) {
                reflectParamClass[i] = reflectParam[i].getClass();
            }
        }

        try {
            Class<?> reflectClass = Class.forName(className);
            if (reflectClass != null) {
                Method reflectMethod = reflectClass.getMethod(methodName, reflectParamClass);
                if (reflectMethod != null) {
                    tempReturn = reflectMethod.invoke(reflectClass, reflectParam);
                }
            }
        } catch (Exception e) {
            RiskLogger.log("invokeStaticMethodWithParam", className + "." + methodName + ", exception = " + e.getMessage(), true);
        }
        return tempReturn;
    }

    /**
     * Reaches the process's system Context through ActivityThread by reflection;
     * currentActivityThread is static, so the Class passed as receiver is ignored, and any failure
     * yields null.
     */
    public static Context getSystemContext() {
        Context context = null;

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(activityThreadClass);
            context = (Context) activityThread.getClass().getMethod("getSystemContext").invoke(activityThread);
        } catch (Exception e) {
            //ignore
        }
        return context;
    }
}
