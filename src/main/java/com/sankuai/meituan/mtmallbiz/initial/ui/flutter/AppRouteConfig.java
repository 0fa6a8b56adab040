package com.sankuai.meituan.mtmallbiz.initial.ui.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.flutter.sniffer.FlutterSnifferPlugin;
import com.meituan.qcs.r.dart_exception_hint.plugin.DartExceptionPlugin;
import com.sankuai.flutterknb.KnbFlutterPlugin;
import com.sankuai.flutterlx.FlutterLxPlugin;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.MainTabConfig;
import com.sankuai.meituan.mtmallbiz.container.FlutterContainerActivity;
import com.sankuai.meituan.mtmallbiz.container.FlutterTransparentContainerActivity;
import com.sankuai.meituan.mtmallbiz.plugins.FlutterPluginRegistrant;
import com.sankuai.metrics.FlutterMetricsPlugin;
import com.sankuai.mtflutter.horn.HornPlugin;
import com.sankuai.mtflutter.mt_flutter_route.base.RouteConfigBase;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.mtflutter.plugin.FlutterCatPlugin;
import com.sankuai.mtflutter.route.RoutePlugin;
import com.sankuai.mtnetwork.MtNetworkPlugin;

import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.io.Serializable;

/**
 * The app's Flutter route settings: its /mtf paths open in its own containers, other addresses go
 * to the router, and the shared engine gets every plugin.
 */
public class AppRouteConfig extends RouteConfigBase {

    private final Application app;

    public AppRouteConfig(Application app) {
        this.app = app;
    }

    @Override
    public void openRoute(@NonNull Context context, @NonNull String path, @Nullable Object data, int requestCode) {
        Uri uri = Uri.parse(path);
        // Tab pages open in MainActivity and other addresses in their own screens, both through the
        // router and for result with the data, so the container answers Dart; a path the open
        // container takes is pushed there.
        if (!path.startsWith(getRouteScheme()) || MainTabConfig.TabKeys.tabs.contains(uri.getQueryParameter("mtf_page"))) {
            com.sankuai.waimai.router.common.b request = new com.sankuai.waimai.router.common.b(context, path);
            if (data instanceof Serializable) {
                request.getExtras().putSerializable("data", (Serializable) data);
            }
            request.setRequestCode(requestCode);
            request.g();
            return;
        }
        if (FlutterRouteManager.getInstance().getCurrentContainer() != null) {
            super.openRoute(context, path, data, requestCode);
            return;
        }
        boolean transparent = uri.getPath() != null && uri.getPath().endsWith("Transparent");
        Intent intent = new Intent(context, transparent ? FlutterTransparentContainerActivity.class : FlutterContainerActivity.class)
                .putExtra("flutterUrl", path)
                .putExtra("requestCode", requestCode);
        if (data instanceof Serializable) {
            intent.putExtra("data", (Serializable) data);
        }
        if (context instanceof Activity && requestCode != -1) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void attachEngine(@NonNull PluginRegistry registry) {
        registry.add(new RoutePlugin());
        registry.add(new HornPlugin());
        registry.add(new FlutterCatPlugin());
        registry.add(new FlutterMetricsPlugin());
        registry.add(new FlutterLxPlugin());
        registry.add(new KnbFlutterPlugin());
        registry.add(new MtNetworkPlugin());
        registry.add(new FlutterSnifferPlugin());
        registry.add(new DartExceptionPlugin());
        FlutterPluginRegistrant.getInstance().registerPlugins(registry);
    }

    @NonNull
    @Override
    public String getRouteScheme() {
        return "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf";
    }

    @NonNull
    @Override
    public Context getContext() {
        return app;
    }

    /** Read as the device's union id by the route reports. */
    @Nullable
    @Override
    public String getPageName() {
        return AppEnv.DeviceInfo.getUuid(app);
    }

    /** Read as the project name of exception reports. */
    @NonNull
    @Override
    public String getRouteName() {
        return "mtmallbiz";
    }

    /** Read as the switch of the route's debug log. */
    @Override
    public boolean isTranslucent() {
        return !AppEnv.AppVersion.isRelease();
    }

    /** Read as the app version code of the route reports. */
    @Override
    public int getPriority() {
        return AppEnv.AppVersion.getVersionCode();
    }
}
