/*
 * Default RouteConfig whose openRoute sends a path one of three ways. A path under this config's
 * scheme is pushed into the current Flutter container if there is one, and otherwise opens a new
 * container activity. Any other path is fired as an ACTION_VIEW intent. Subclasses still supply
 * getContext, getPageName, getRouteName, isTranslucent and getPriority.
 */
package com.sankuai.mtflutter.mt_flutter_route.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteBaseActivity;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteFragmentActivity;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.mtflutter.mt_flutter_route.container.PageConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.PageContainer;

import java.io.Serializable;
import java.util.Map;

public abstract class RouteConfigBase implements RouteConfig {

    private static final String DEFAULT_SCHEME = "mtflutter";

    @NonNull
    @Override
    public io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint getEngineConfig() {
        return io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint.createDefault();
    }

    @Override
    public void openRoute(@NonNull Context context, @NonNull String path, @Nullable Object data, int requestCode) {
        Intent intent;
        // Data that is not Serializable is dropped, since it has to travel in a PageConfig or an
        // Intent extra.
        Serializable serializable = (data instanceof Serializable) ? (Serializable) data : null;
        if (path.startsWith(getRouteScheme())) {
            PageContainer currentContainer = FlutterRouteManager.getInstance().getCurrentContainer();
            if (currentContainer != null) {
                PageConfig pageConfig = PageConfig.fromUrl(requestCode, path, serializable);
                // The page goes into the open container and no Activity is started, so requestCode
                // travels only inside the PageConfig.
                currentContainer.pushPagelessRoute(pageConfig);
                return;
            }

            // getActivityType chooses which container activity builds the intent; a subclass
            // returns FRAGMENT_ACTIVITY to use the fragment variant.
            if (getActivityType() == ActivityType.FRAGMENT_ACTIVITY) {
                intent = FlutterRouteFragmentActivity.withContainerUrl(path)
                        .withData(serializable).withRequestCode(requestCode).createIntent(context);
            } else {
                intent = FlutterRouteBaseActivity.withContainerUrl(path)
                        .withData(serializable).withRequestCode(requestCode).createIntent(context);
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            if (serializable != null) {
                intent.putExtra("data", serializable);
            }
        }
        // A requestCode of -1 means no result is expected, and any other value starts the activity
        // for a result; only an Activity context can do either.
        if (context instanceof Activity) {
            if (requestCode == -1) {
                ((Activity) context).startActivity(intent);
            } else {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
            // context, and requestCode is ignored on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void closeContainer(@NonNull PageContainer container) {
        container.closePage();
    }

    @NonNull
    @Override
    public InitTiming getInitTiming() {
        return InitTiming.FLUTTER_ACTIVITY_CREATED;
    }

    @NonNull
    public ActivityType getActivityType() {
        return ActivityType.STANDARD;
    }

    @Override
    public void attachEngine(@NonNull io.flutter.embedding.engine.plugins.PluginRegistry flutterEngine) {
        // override this to configure your FlutterPlugins here
    }

    @NonNull
    @Override
    public String getRouteScheme() {
        return DEFAULT_SCHEME + "://route.example/mtf";
    }

    @Override
    public Map<String, Object> getExtras() {
        return null;
    }

    @Nullable
    @Override
    public String[] getRouteNames() {
        return null;
    }

    @Nullable
    @Override
    public String getRouteTag() {
        return null;
    }

    @Override
    public boolean isPopEnabled() {
        return true;
    }
}
