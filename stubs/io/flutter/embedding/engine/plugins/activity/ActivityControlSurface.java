// Stand-in for the Flutter engine's activity control surface (outside code, not served by any
// registry): which app component the engine is attached to, told to its activity-aware plugins.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class ActivityControlSurface {
    private final PluginRegistry plugins;
    private ExclusiveAppComponent<Activity> component;
    private ActivityPluginBinding binding;

    public ActivityControlSurface(PluginRegistry plugins) {
        this.plugins = plugins;
    }

    /** Attaches the engine to a component; the one attached before is told to detach. */
    public void attachToActivity(ExclusiveAppComponent<Activity> exclusiveActivity, Lifecycle lifecycle) {
        if (component != null) {
            component.detachFromFlutterEngine();
        }
        detachFromActivity();
        component = exclusiveActivity;
        binding = new ActivityPluginBinding(exclusiveActivity.getAppComponent());
        for (FlutterPlugin plugin : plugins.getPlugins()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(binding);
            }
        }
    }

    /** Detaches the engine from its component. */
    public void detachFromActivity() {
        if (binding == null) {
            return;
        }
        for (FlutterPlugin plugin : plugins.getPlugins()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        binding = null;
        component = null;
    }

    public void attachPlugin(ActivityAware plugin) {
        if (binding != null) {
            plugin.onAttachedToActivity(binding);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return binding != null && binding.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return binding != null && binding.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
