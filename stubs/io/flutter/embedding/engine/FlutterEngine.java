// Stand-in for the Flutter engine (a host no registry serves): no Dart runs; it holds the messenger
// that carries method calls between Java and whatever plays Dart, its plugins, system channels,
// renderer and the activity it is attached to.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

/**
 * Holds the channels, renderer, plugins and control surface that share one messenger. Unlike
 * Flutter's engine, its constructor ignores the loader, JNI, VM arguments and auto-registration
 * flag, so it loads nothing and registers no plugins.
 */
public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel(dartExecutor);
    private final PlatformChannel platformChannel = new PlatformChannel(dartExecutor);
    private final PluginRegistry plugins = new PluginRegistry(this);
    private final ActivityControlSurface activityControlSurface = new ActivityControlSurface(plugins);

    public FlutterEngine(Context context, FlutterLoader flutterLoader, FlutterJNI flutterJNI,
                         String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return activityControlSurface;
    }
}
