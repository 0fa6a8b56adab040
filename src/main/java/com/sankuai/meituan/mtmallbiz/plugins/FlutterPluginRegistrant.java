/*
 * Registers the app's Flutter plugins with an engine's plugin registry through one shared
 * registrant; callers get the instance from getInstance and pass the engine's registry to
 * registerPlugins, which adds a fresh instance of each plugin in the listed order.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.im.flutter.IMFlutterPlugin;

import io.flutter.embedding.engine.plugins.PluginRegistry;

/**
 * 注册Android的Flutter插件
 */
public class FlutterPluginRegistrant {

    private FlutterPluginRegistrant() {

    }

    /**
     * The JVM initializes the holder class only on first access here, so the single instance is
     * built lazily and only once.
     */
    public static FlutterPluginRegistrant getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void registerPlugins(@NonNull PluginRegistry registrar) {
        registrar.add(new FlutterPlatformPlugin());
        registrar.add(new FlutterAccountPlugin());
        registrar.add(new FlutterMerchantInfoPlugin());
        registrar.add(new IMFlutterPlugin());
        registrar.add(new FlutterNotificationPlugin());
        registrar.add(new StorageFileSizePlugin());
        registrar.add(new FlutterPageNoticePlugin());
        registrar.add(new FlutterLoganPlugin());
        registrar.add(new FlutterAuthPlugin());
    }


    private static class SingletonHolder {
        private static final FlutterPluginRegistrant INSTANCE = new FlutterPluginRegistrant();
    }
}
