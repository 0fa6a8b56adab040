/*
 * Asks the Flutter side, through the "auth" method on FlutterAuthPlugin's channel, whether a
 * permission code is granted, and runs one of two callbacks on the main looper. Only a String
 * reply other than "true" denies. Any other reply type, a channel error or a missing Flutter
 * implementation all lead to onGranted.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sankuai.meituan.mtmallbiz.plugins.FlutterAuthPlugin;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.NotNull;

public class AuthManager {
    private static final LazySingleton<AuthManager> instanceHolder =
            new LazySingleton<AuthManager>() {
                @Override
                protected AuthManager newInstance() {
                    return new AuthManager();
                }
            };
    /**
     * Callbacks are posted here so they run on the main thread, whatever thread the channel result
     * arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return instanceHolder.get();
    }

    /**
     * Exactly one runnable is posted per reply. E.g. the String "true" posts onGranted, "false"
     * posts onDenied, and a Boolean true goes through the non-String branch and also posts
     * onGranted.
     */
    public void checkPermission(final String code, @NonNull final Runnable onGranted, @NotNull final Runnable onDenied) {
        final Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        FlutterAuthPlugin.getChannel().invokeMethod("auth", map, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object s) {
                if (s instanceof String) {
                    Logger.log("AuthManagerSingleton", "获取权限树状态::code:" + code + ",value:" + s);
                    if (TextUtils.equals("true", (String) s)) {
                        mainHandler.post(onGranted);
                    } else {
                        mainHandler.post(onDenied);
                    }
                } else {
                    // 类型转换错误，直接放行
                    Logger.log("AuthManagerSingleton", "类型转换错误，直接放行::code:" + code + ",value:" + s);
                    mainHandler.post(onGranted);
                }
            }

            @Override
            public void error(String s, @Nullable String s1, @Nullable Object o) {
                Logger.log("AuthManagerSingleton", "获取信息失败，直接放行::code:" + code + ",s:" + s, null);
                mainHandler.post(onGranted);
            }

            @Override
            public void notImplemented() {
                Logger.log("AuthManagerSingleton", "flutter端没有实现接口::code:" + code, null);
                mainHandler.post(onGranted);
            }
        });
    }
}
