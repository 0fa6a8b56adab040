package com.sankuai.meituan.mtmallbiz.container;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

/**
 * The Flutter container of /mtfTransparent pages (FlutterTransparentRouteHandler): the page is drawn
 * over the screen below it.
 */
@Keep
public class FlutterTransparentContainerActivity extends FlutterContainerActivity {

    @NonNull
    @Override
    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent;
    }
}
