package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.FlutterView;
import io.flutter.plugin.platform.PlatformPlugin;

/**
 * A page host that is also an exclusive app component for the Flutter engine. It is tied to one
 * Activity and exposes its view, plugin, config and page ID.
 */
public interface PageContainer extends ExclusiveAppComponent<Activity> {

    /**
     * @return 容器 View
     */
    FlutterView getFlutterView();

    /**
     * @return Container 附着的 PlatformPlugin
     */
    PlatformPlugin getPlatformPlugin();

    /**
     * @return 页面配置
     */
    PageConfig getPageConfig();

    /**
     * @return Page ID
     */
    String getPageId();

    /**
     * 关闭 Page
     */
    void closePage();

    /**
     * @return 容器的 Lifecycle
     */
    Lifecycle getLifecycle();

    /**
     * When this returns false, pushPagelessRoute has no effect.
     */
    boolean acceptingPagelessRoutes();

    void pushPagelessRoute(PageConfig config);
}
