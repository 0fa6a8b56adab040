// Stand-in for the IM SDK's reflection helper (outside code, not served by any registry).
package com.sankuai.xm.base.util;

import java.lang.reflect.Method;

public class ReflectUtils {
    /** Calls a public method by name; null types mean no parameters. Returns null when the call fails. */
    public static Object invoke(Object target, String name, Class<?>[] types, Object[] args) {
        try {
            Method method = target.getClass().getMethod(name, types == null ? new Class<?>[0] : types);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
