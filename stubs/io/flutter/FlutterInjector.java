// Stand-in for the Flutter engine's injector (outside code, not served by any registry).
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
    private static FlutterInjector instance;
    private final FlutterLoader loader = new FlutterLoader();

    public static FlutterInjector instance() {
        if (instance == null) {
            instance = new FlutterInjector();
        }
        return instance;
    }

    public FlutterLoader flutterLoader() {
        return loader;
    }
}
