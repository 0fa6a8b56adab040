/*
 * Describes what the Flutter routing layer asks of its host: a Context, page opening, attaching a
 * route container, plugin registration, and engine settings such as pool size, bundle location,
 * route scheme, caching, entry and preload routes, and custom tags.
 */
package com.sankuai.mtflutter.mt_flutter_route.config;

import android.content.Context;

import com.sankuai.mtflutter.mt_flutter_route.container.RouteContainer;

import io.flutter.embedding.engine.plugins.b;

import java.util.Map;

public interface RouteConfigProvider {

    Context getContext();

    void openPage(Context context, String pageName, Object pageParam, int requestCode);

    void attachContainer(RouteContainer container);

    void registerEnginePlugin(b flutterEnginePlugin);

    int getPoolSize();

    String getBundleName();

    String getBundlePath();

    String getRouteScheme();

    boolean isEngineCacheEnabled();

    String getEntryRoute();

    EngineStartStrategy getEngineStartStrategy();

    Map<String, Object> getCustomTags();

    io.flutter.embedding.engine.dart.a.a_2 getDartEntrypoint();

    String [] getPreloadRoutes();

    /**
     * Three start choices for the engine; this interface only declares them and does not act on
     * them.
     */
    enum EngineStartStrategy {
        IMMEDIATELY,
        ANY_ACTIVITY_CREATED,
        FLUTTER_ACTIVITY_CREATED,
    }


}
