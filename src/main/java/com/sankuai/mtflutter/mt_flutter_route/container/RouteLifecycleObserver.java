/*
 * Forwards app-level lifecycle events to FlutterRouteManager as state names, and tells
 * ExceptionReporter when the app goes to the foreground or background. ON_START maps to resumed,
 * ON_PAUSE to inactive and ON_STOP to paused; no event sends detached.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import com.sankuai.mtflutter.mt_flutter_route.exception.ExceptionReporter;

/**
 * Android 应用前后台监听
 */
public class RouteLifecycleObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        FlutterRouteManager.getInstance().notifyAppLifecycle(LifecycleState.resumed.name());
        ExceptionReporter.getInstance().onForeground();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppInactive() {
        FlutterRouteManager.getInstance().notifyAppLifecycle(LifecycleState.inactive.name());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        FlutterRouteManager.getInstance().notifyAppLifecycle(LifecycleState.paused.name());
        ExceptionReporter.getInstance().onBackground();
    }

    /**
     * The constant names are sent as strings through name(), so renaming a constant changes what
     * the receiver gets.
     */
    enum LifecycleState {
        resumed,
        inactive,
        paused,
        detached
    }
}
