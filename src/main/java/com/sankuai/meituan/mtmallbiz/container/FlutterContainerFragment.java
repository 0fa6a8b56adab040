/*
 * Flutter route fragment whose only change is to render through a texture instead of the default
 * surface.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteFragment;

import io.flutter.embedding.android.RenderMode;

@Keep
public class FlutterContainerFragment extends FlutterRouteFragment {

    @NonNull
    @Override
    public RenderMode getRenderMode() {
        return RenderMode.texture;
    }
}
