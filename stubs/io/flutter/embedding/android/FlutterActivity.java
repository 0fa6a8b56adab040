// Stand-in for the Flutter engine's activity (outside code, not served by any registry): shows a
// FlutterView of the engine it is given (or of its own), under the splash screen it is given, and
// keeps the arch lifecycle that page containers follow.
package io.flutter.embedding.android;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformPlugin;

/**
 * Shows one engine's FlutterView and passes activity lifecycle events to the arch registry and to
 * the engine's lifecycle channel. Unlike Flutter's activity, it never destroys the engine and
 * leaves any splash view over the FlutterView.
 */
public class FlutterActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this, FlutterInjector.instance().flutterLoader(), new FlutterJNI(), null, true);
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
        configureFlutterEngine(flutterEngine);
        providePlatformPlugin(this, flutterEngine);
        if (shouldAttachEngineToActivity()) {
            flutterEngine.getActivityControlSurface().attachToActivity(new ExclusiveAppComponent<Activity>() {
                @Override
                public void detachFromFlutterEngine() {
                    FlutterActivity.this.detachFromFlutterEngine();
                }

                @Override
                public Activity getAppComponent() {
                    return FlutterActivity.this;
                }
            }, lifecycle);
        }
        if (getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.transparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        FrameLayout root = new FrameLayout(this);
        flutterView = new FlutterView(this);
        root.addView(flutterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SplashScreen splashScreen = provideSplashScreen();
        if (splashScreen != null) {
            root.addView(splashScreen.createSplashView(this, savedInstanceState),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(root);
        flutterView.attachToFlutterEngine(flutterEngine);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        flutterEngine.getLifecycleChannel().appIsResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        flutterEngine.getLifecycleChannel().appIsInactive();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        // Flutter's activity sends appIsPaused here, but this stub sends nothing.
        super.onStop();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterView.detachFromFlutterEngine();
        if (shouldAttachEngineToActivity()) {
            flutterEngine.getActivityControlSurface().detachFromActivity();
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public Activity getActivity() {
        return this;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        return activity == null ? null : new PlatformPlugin(activity, flutterEngine.getPlatformChannel());
    }

    public boolean shouldAttachEngineToActivity() {
        return true;
    }

    /** The engine was attached to another component: this view lets it go. */
    public void detachFromFlutterEngine() {
        flutterView.detachFromFlutterEngine();
    }

    public SplashScreen provideSplashScreen() {
        // This stub always returns null, while Flutter's activity builds a splash screen from a
        // drawable named in the manifest.
        return null;
    }

    public RenderMode getRenderMode() {
        return getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.opaque ? RenderMode.surface : RenderMode.texture;
    }

    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        // This stub fixes the mode as opaque, while Flutter reads it from the launch intent, so
        // only a subclass override reaches the transparent branch in onCreate.
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }
}
