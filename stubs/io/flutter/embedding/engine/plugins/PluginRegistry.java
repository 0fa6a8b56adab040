// Stand-in for the Flutter engine's plugin registry (outside code, not served by any registry):
// each plugin class is added once, attached to the engine's messenger and, if activity aware, to the
// activity the engine is attached to.
package io.flutter.embedding.engine.plugins;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;

public class PluginRegistry {
    private final FlutterEngine engine;
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();

    public PluginRegistry(FlutterEngine engine) {
        this.engine = engine;
    }

    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(engine.getContext(), engine.getDartExecutor()));
        if (plugin instanceof ActivityAware) {
            engine.getActivityControlSurface().attachPlugin((ActivityAware) plugin);
        }
    }

    public Collection<FlutterPlugin> getPlugins() {
        return plugins.values();
    }
}
