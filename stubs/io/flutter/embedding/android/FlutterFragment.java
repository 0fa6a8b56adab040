// Stand-in for the Flutter engine's fragment (outside code, not served by any registry), on the
// support Fragment: shows a FlutterView of the engine it is given, by itself or by its host.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformPlugin;

/**
 * Shows in a FlutterView either the engine its FlutterFragmentActivity host provides or one it
 * creates itself. Unlike Flutter's fragment, it reads no arguments, never destroys the engine and
 * sends nothing on stop.
 */
public class FlutterFragment extends Fragment {
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        flutterEngine = provideFlutterEngine(context);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(context, FlutterInjector.instance().flutterLoader(), new FlutterJNI(), null, true);
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        }
        if (getActivity() instanceof FlutterFragmentActivity) {
            ((FlutterFragmentActivity) getActivity()).configureFlutterEngine(flutterEngine);
        }
        providePlatformPlugin(getActivity(), flutterEngine);
        if (shouldAttachEngineToActivity()) {
            flutterEngine.getActivityControlSurface().attachToActivity(new ExclusiveAppComponent<Activity>() {
                @Override
                public void detachFromFlutterEngine() {
                    FlutterFragment.this.detachFromFlutterEngine();
                }

                @Override
                public Activity getAppComponent() {
                    return getActivity();
                }
            }, getLifecycle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        flutterView = new FlutterView(inflater.getContext());
        root.addView(flutterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        SplashScreen splashScreen = getActivity() instanceof FlutterFragmentActivity
                ? ((FlutterFragmentActivity) getActivity()).provideSplashScreen() : null;
        if (splashScreen != null) {
            root.addView(splashScreen.createSplashView(inflater.getContext(), savedInstanceState),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        flutterView.attachToFlutterEngine(flutterEngine);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        flutterEngine.getLifecycleChannel().appIsResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        flutterEngine.getLifecycleChannel().appIsInactive();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        flutterView.detachFromFlutterEngine();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (shouldAttachEngineToActivity()) {
            flutterEngine.getActivityControlSurface().detachFromActivity();
        }
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return getActivity() instanceof FlutterFragmentActivity
                ? ((FlutterFragmentActivity) getActivity()).provideFlutterEngine(context) : null;
    }

    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        return activity == null ? null : new PlatformPlugin(activity, flutterEngine.getPlatformChannel());
    }

    public boolean shouldAttachEngineToActivity() {
        // This stub asks the host, while Flutter's fragment reads this setting from its arguments.
        return !(getActivity() instanceof FlutterFragmentActivity) || ((FlutterFragmentActivity) getActivity()).shouldAttachEngineToActivity();
    }

    /** The engine was attached to another component: this view lets it go. */
    public void detachFromFlutterEngine() {
        if (flutterView != null) {
            flutterView.detachFromFlutterEngine();
        }
    }

    public RenderMode getRenderMode() {
        // This stub fixes the mode as surface, while Flutter's fragment reads the render mode from
        // its arguments.
        return RenderMode.surface;
    }
}
