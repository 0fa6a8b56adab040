// Stand-in for the Flutter engine's fragment activity (outside code, not served by any registry), on
// the support FragmentActivity: hosts the FlutterFragment it creates.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Hosts one FlutterFragment, found again by tag after recreation, and passes activity and
 * permission results to its engine's control surface.
 */
public class FlutterFragmentActivity extends FragmentActivity {
    private static final int FRAGMENT_CONTAINER_ID = 609893468;
    private static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";
    private FlutterFragment flutterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.transparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(FRAGMENT_CONTAINER_ID);
        setContentView(container);
        flutterFragment = (FlutterFragment) getSupportFragmentManager().findFragmentByTag(TAG_FLUTTER_FRAGMENT);
        if (flutterFragment == null) {
            flutterFragment = createFlutterFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(FRAGMENT_CONTAINER_ID, flutterFragment, TAG_FLUTTER_FRAGMENT).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterFragment.getFlutterEngine() != null) {
            flutterFragment.getFlutterEngine().getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterFragment.getFlutterEngine() != null) {
            flutterFragment.getFlutterEngine().getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected FlutterFragment createFlutterFragment() {
        // This stub gives the fragment no arguments, while Flutter passes it the render mode,
        // background mode and attach setting.
        return new FlutterFragment();
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public SplashScreen provideSplashScreen() {
        return null;
    }

    /** Handed to the fragment. */
    public boolean shouldAttachEngineToActivity() {
        return true;
    }

    /** The stand-in's engines hold nothing to destroy. */
    public boolean shouldDestroyEngineWithHost() {
        return true;
    }

    protected RenderMode getRenderMode() {
        // This stub always returns surface, even for a transparent background, where Flutter's
        // activity picks texture.
        return RenderMode.surface;
    }

    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }
}
