/*
 * Contract a business module implements to define its routing rules. It covers how a path is
 * opened or a container closed, which scheme, names and tag it answers, which Dart entrypoint and
 * plugins the engine gets, and when that engine is initialised. RouteConfigBase supplies defaults
 * for most of these methods.
 */
package com.sankuai.mtflutter.mt_flutter_route.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.mtflutter.mt_flutter_route.container.PageContainer;

import java.util.Map;

// 注册业务方自己定义的route规则
public interface RouteConfig {

    /**
     * RouteConfigBase returns FLUTTER_ACTIVITY_CREATED by default.
     */
    enum InitTiming {
        /**
         * 注册后立即进行初始化
         */
        IMMEDIATELY,

        /**
         * 在任何一个Activity创建生命周期时初始化
         */
        ANY_ACTIVITY_CREATED,

        /**
         * 在任何一个FlutterRouteBaseActivity创建生命周期时初始化
         */
        FLUTTER_ACTIVITY_CREATED,
    }

    /**
     * RouteConfigBase.openRoute picks the container activity from its getActivityType, which
     * defaults to STANDARD.
     */
    enum ActivityType {
        STANDARD,  // 使用FlutterRouteBaseActivity
        FRAGMENT_ACTIVITY  // 使用FlutterRouteFragmentActivity
    }

    // 业务方自定义按什么逻辑进行打开页面，打开一个Activity或容器需要的参数是什么
    void openRoute(@NonNull Context context, @NonNull String path, @Nullable Object extra, int requestCode);
    // 业务方自定义如何关闭当前页面（容器），或做点别的，建议优先使用 container.closePage()
    void closeContainer(@NonNull PageContainer container);
    // 返回这个route对应的引擎配置
    @NonNull io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint getEngineConfig();
    // 返回使用的Context
    @NonNull Context getContext();
    // 如果要配置创建出来的引擎，可以在这里做
    void attachEngine(@NonNull io.flutter.embedding.engine.plugins.PluginRegistry flutterEngine);
    // 返回支持的route scheme，也可以命名成任意你喜欢的
    @NonNull String getRouteScheme();
    // 返回在route scheme下支持的router的名称，默认是null，也可以是具体支持的路径名
    @Nullable String[] getRouteNames();
    // 返回在route scheme下支持的router的tag，默认是null，也可以是具体支持的tag值
    @Nullable String getRouteTag();

    /**
     * RouteConfigBase returns true by default.
     */
    boolean isPopEnabled();
    /**
     * 拉起Flutter容器的额外参数
     *
     * @return 返回额外的参数Map，没有则返回null
     */
    @Nullable
    Map<String, Object> getExtras();

    // 渲染引擎的初始时机，默认为FlutterRouteBaseActivity拉起的时候
    @NonNull InitTiming getInitTiming();

    @Nullable String getPageName();
    @NonNull String getRouteName();
    /**
     * RouteLog also writes its logs only when the manager's config returns true here.
     */
    boolean isTranslucent();

    // 路由优先级
    int getPriority();
}
