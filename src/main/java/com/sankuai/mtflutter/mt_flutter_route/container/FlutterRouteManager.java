/*
 * A process-wide singleton that must be given a RouteConfig through init before other use. init
 * runs once: it creates the ContainerManager, registers the activity callbacks and a process
 * lifecycle observer, and sets up the route and exception reporters with module info. Engine
 * creation is lazy and guarded by initEngine: it happens inside init for IMMEDIATELY timing, on
 * the first activity creation for ANY_ACTIVITY_CREATED, and otherwise on the first
 * getFlutterEngine or getFlutterJni call. Plugins are attached before the Dart entrypoint runs,
 * and the engine is also published to FlutterEngineCache.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.mtflutter.mt_flutter_route.base.RouteConfig;
import com.sankuai.mtflutter.mt_flutter_route.util.ModuleInfo;
import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;
import com.sankuai.mtflutter.mt_flutter_route.exception.ExceptionReporter;
import com.sankuai.mtflutter.mt_flutter_route.util.report.RouteReporter;
import com.sankuai.mtflutter.mt_flutter_route.util.report.event.EventDispatcher;
import com.sankuai.mtflutter.mt_flutter_route.util.report.event.ReportEvent;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

/**
 * {@code FlutterRouteManager} holds the global FlutterEngine shared by all route containers,
 * keeps track of the currently resumed Activity and provides the top container.
 */
public class FlutterRouteManager {

    /**
     * Created on the first getInstance call.
     */
    private static FlutterRouteManager instance;
    /**
     * Set at the end of the first init call; later calls return before touching the config or
     * registering callbacks a second time.
     */
    private static boolean initialized = false;
    private RouteConfig config;
    private ContainerManager containerManager;
    private FlutterEngine flutterEngine;
    /**
     * The same JNI object that is passed into the engine, exposed through getFlutterJni.
     */
    private FlutterJNI flutterJni;
    /**
     * Held weakly so the manager does not keep an activity alive; cleared when the recorded
     * activity is destroyed.
     */
    private WeakReference<Activity> activityRef;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    // Only the first matching activity creation does any work, since initEngine
                    // returns early once the engine exists.
                    if (FlutterRouteManager.this.getConfig().getInitTiming() == RouteConfig.InitTiming.ANY_ACTIVITY_CREATED) {
                        initEngine();
                    }
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // 记录当前 resume 的 activity
                    activityRef = new WeakReference<>(activity);
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // Destroying some other activity leaves the recorded reference in place.
                    if (activityRef != null && activityRef.get() == activity) {
                        activityRef = null;
                    }
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }
            };

    public static FlutterRouteManager getInstance() {
        if (instance == null) {
            instance = new FlutterRouteManager();
        }
        return instance;
    }

    public RouteConfig getConfig() {
        return config;
    }

    /**
     * Initializes the route manager with the given config.
     */
    public void init(@NonNull RouteConfig config) {
        // Only initialize once
        if (initialized) {
            // Already initialized
            return;
        }
        this.config = config;
        // Stays null until init runs, which is why notifyAppLifecycle checks for it.
        this.containerManager = new ContainerManager();
        if (this.config != null) {
            RouteLog.logDebug("registerActivityLifecycleCallbacks");
            getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new RouteLifecycleObserver());
        }

        assert this.config != null;
        // Loaded once from the config context and shared by both reporters.
        ModuleInfo moduleInfo = ModuleInfo.load(this.config.getContext());

        RouteReporter.init(config, moduleInfo);

        ExceptionReporter.getInstance().init(this.config, moduleInfo);

        // Set before the IMMEDIATELY branch, so a failure during engine creation still leaves the
        // manager marked as initialized.
        initialized = true;
        if (this.getConfig().getInitTiming() == RouteConfig.InitTiming.IMMEDIATELY) {
            initEngine();
        }

    }

    /**
     * Creates the engine on first use; init must have run, because createEngine reads the config.
     */
    public FlutterEngine getFlutterEngine() {
        initEngine();
        return flutterEngine;
    }

    public FlutterJNI getFlutterJni() {
        initEngine();
        return flutterJni;

    }

    private void initEngine() {
        if (flutterEngine != null) {
            return;
        }
        // The begin and end events bracket createEngine so its duration can be measured; the end
        // event is not sent if creation throws.
        ReportEvent beginEvent = new ReportEvent(
                ReportEvent.EventType.ENGINE_INIT_TIME, "ENGINE_INIT_BEGIN", "");
        EventDispatcher.getInstance().dispatch(beginEvent);

        createEngine();

        ReportEvent endEvent = new ReportEvent(
                ReportEvent.EventType.ENGINE_INIT_TIME, "ENGINE_INIT_END", "");
        EventDispatcher.getInstance().dispatch(endEvent);
    }

    private void createEngine() {
        RouteLog.logDebug("createEngine");
        flutterJni = new FlutterJNI();
        flutterEngine = new FlutterEngine(
                config.getContext(),
                FlutterInjector.instance().flutterLoader(),
                flutterJni,
                config.getRouteNames(),
                true);

        // Plugins are registered before the Dart entrypoint executes, so Dart code can reach them
        // from its first frame; getPluginRegistry works here because flutterEngine was just
        // assigned.
        attachPlugins();
        flutterEngine.getDartExecutor().executeDartEntrypoint(config.getEngineConfig());

        // Lets other code find this engine through FlutterEngineCache under the key
        // "mt_flutter_route".
        FlutterEngineCache.getInstance().put("mt_flutter_route", flutterEngine);
    }

    private void attachPlugins() {
        if (getConfig() != null) {
            this.getConfig().attachEngine(getPluginRegistry());
        }
    }

    public ContainerManager getContainerManager() {
        return containerManager;
    }

    private Application getApplication() {
        // Assumes the config context is the Application itself; any other context type fails this
        // cast during init.
        return (Application) getConfig().getContext();
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public PluginRegistry getPluginRegistry() {
        // Does not create the engine, so it must only be called after initEngine has run.
        return flutterEngine.getPlugins();
    }

    public PageContainer getCurrentContainer() {
        // 只有配置开启时才返回当前栈顶的 Container，否则返回 null.
        if (this.getConfig().isPopEnabled()) {
            return getContainerManager().topAcceptingPage();
        }
        return null;
    }

    void notifyAppLifecycle(@NonNull String action) {
        // Lifecycle actions sent before init, or while the container manager has no channel, are
        // dropped.
        if (getContainerManager() == null) {
            return;
        }
        MethodChannel channel = getContainerManager().getChannel();

        if (channel != null) {
            channel.invokeMethod("onAppLifecycle", action);
        }
    }
}
