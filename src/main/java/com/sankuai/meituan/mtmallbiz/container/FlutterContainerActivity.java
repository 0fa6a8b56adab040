/*
 * Flutter route activity that reads its page address from the flutterUrl extra, sets it as the
 * intent data before calling the base onCreate, and then makes the status bar transparent. Each
 * resume reapplies status-bar flags for a light bar with dark icons. It also sends volume keys to
 * AudioVolumeHelper, shows a solid white splash, and renders through a texture.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.PerformanceMonitor;
import com.sankuai.meituan.mtmallbiz.utils.ActivityUtils;
import com.sankuai.meituan.mtmallbiz.utils.AudioVolumeHelper;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteBaseActivity;

import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.SplashScreen;

@Keep
public class FlutterContainerActivity extends FlutterRouteBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        final Intent intent = getIntent();
        final String flutterUrl = getIntent().getStringExtra("flutterUrl");
        if (null == flutterUrl) {
            super.onCreate(savedInstanceState);
            return;
        }
        // The data must be set before super.onCreate so the Flutter URL is already on the intent
        // when the base onCreate runs. Without the extra, the base runs with the intent as
        // delivered and the transparent status bar is skipped.
        intent.setData(Uri.parse(flutterUrl));
        super.onCreate(savedInstanceState);
        ActivityUtils.setStatusBarTransparent(this, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return AudioVolumeHelper.getInstance().handleVolumeKey(this, true);
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return AudioVolumeHelper.getInstance().handleVolumeKey(this, false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Nullable
    @Override
    public SplashScreen provideSplashScreen() {
        // getDrawable on a colour resource gives a ColorDrawable, so the splash is a plain white
        // fill.
        SplashScreen drawableSplash = new DrawableSplashScreen(getResources().getDrawable(R.color.bg_white));
        return drawableSplash;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        String fUrl = getIntent().getStringExtra("flutterUrl");
        // Guide-index pages switch off the shared PerformanceMonitor. This check runs on every
        // focus change, not just once.
        if (fUrl != null && fUrl.contains("mtf_page=guide_index")) {
            PerformanceMonitor.getInstance().setEnabled(false);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Runs after every resume so the bar settings are reapplied. It clears translucency, lets
        // the window draw the system bar backgrounds, lays content out behind the status bar, and
        // requests dark status-bar icons.
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
    }


    @NonNull
    @Override
    public RenderMode getRenderMode() {
        // Texture mode renders Flutter into a TextureView instead of a SurfaceView.
        return RenderMode.texture;
    }
}
