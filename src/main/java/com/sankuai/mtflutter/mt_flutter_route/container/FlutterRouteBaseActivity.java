/*
 * A FlutterActivity host for one Flutter route page, running on the engine shared through
 * FlutterRouteManager. onCreate parses a PageConfig from the launch intent and registers the page
 * with the container manager to get its page id. onResume finds the FlutterView in the window and
 * attaches the shared engine to it, and onPause detaches it; ContainerManager can veto both.
 * Results from activities this page starts are forwarded to the callback registry by request code,
 * and the page's own request code is dispatched as cancelled on destroy. RouteIntentBuilder builds
 * the launch intent.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.metrics.MetricsTagProvider;

import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 基础页面容器
 */
public class FlutterRouteBaseActivity extends FlutterActivity implements PageContainer, MetricsTagProvider {
    /**
     * The id returned by registerPage; it is this page's key for isAcceptingRoutes and pushPage.
     */
    private String pageId;
    private PageConfig pageConfig;
    /**
     * Looked up on the first onResume instead of being created here; it stays null if the window
     * tree holds no FlutterView.
     */
    private FlutterView flutterView;
    private PlatformPlugin platformPlugin;

    public static RouteIntentBuilder withContainerUrl(@NonNull String url) {
        return new RouteIntentBuilder(FlutterRouteBaseActivity.class).withUri(Uri.parse(url));
    }

    /**
     * Searches the view tree depth-first and returns the first FlutterView in child order, or null
     * if there is none.
     */
    private FlutterView findFlutterView(View v) {
        if (v instanceof FlutterView) {
            return (FlutterView) v;
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                FlutterView child = findFlutterView(vg.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Solve for Android 10 Parcelable bug
        if (savedInstanceState != null) BundleCharSequence.unwrapBundle(savedInstanceState);

        // The unwrap above and these two fields all come before super.onCreate. The framework
        // therefore restores from the original entries, and overrides reached from super, such as
        // getBackgroundMode, can already read pageConfig.
        pageConfig = PageConfig.fromIntent(getIntent());
        pageId = FlutterRouteManager.getInstance().getContainerManager().registerPage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        if (this.flutterView == null) {
            this.flutterView = findFlutterView(getWindow().getDecorView());
        }
        super.onResume();
        // Skips the engine attach when ContainerManager flags this resume as unexpected; the same
        // check guards the detach in onPause.
        if (ContainerManager.isUnexpectedResume(this)) return;
        ContainerManager.attachEngine(flutterView, getFlutterEngine());
    }

    @Override
    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ContainerManager.isUnexpectedResume(this)) return;
        ContainerManager.detachEngine(flutterView, getFlutterEngine());
        // After the detach, the lifecycle channel is sent appIsResumed, as it is in onStop and
        // onDestroy. So none of these callbacks reports a paused or inactive state to the shared
        // engine.
        if (getFlutterEngine() != null) {
            getFlutterEngine().getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getFlutterEngine() != null) {
            getFlutterEngine().getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    protected void onDestroy() {
        // pageConfig is null when the launch intent had neither extras nor data. Otherwise
        // RESULT_CANCELED is dispatched for its request code on every destroy, including after a
        // real result has been sent.
        if (pageConfig != null) {
            FlutterRouteManager.getInstance().getContainerManager().getCallbackRegistry().dispatchResult(pageConfig.requestCode, Activity.RESULT_CANCELED, null);
        }
        // The engine is captured before super.onDestroy so that the lifecycle call afterwards does
        // not depend on what the embedding still holds.
        FlutterEngine engine = getFlutterEngine();
        super.onDestroy();
        if (engine != null) {
            engine.getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Wraps after super, so the entire saved state, including the embedding's entries, moves
        // into the single wrapper entry.
        BundleCharSequence.wrapBundle(outState);
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        pageConfig = PageConfig.fromIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The payload travels in the "resultData" extra; a null intent forwards a null result,
        // while the request and result codes pass through unchanged.
        Serializable result = null;
        if (data != null) {
            result = data.getSerializableExtra("resultData");
        }

        FlutterRouteManager.getInstance().getContainerManager().getCallbackRegistry().dispatchResult(requestCode, resultCode, result);
        RouteLog.logDebug("FlutterRouteBaseActivity: requestCode: " + requestCode + " - resultCode: " + resultCode + " - result: " + result);
    }

    @NonNull
    @Override
    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        FlutterActivityLaunchConfigs.BackgroundMode backgroundMode = super.getBackgroundMode();
        // A transparent page config replaces whatever mode the superclass chose; pageConfig is
        // already set because onCreate assigns it before super.
        if (getPageConfig() != null && getPageConfig().transparent) {
            backgroundMode = FlutterActivityLaunchConfigs.BackgroundMode.transparent;
        }
        return backgroundMode;
    }

    @NonNull
    @Override
    public RenderMode getRenderMode() {
        return RenderMode.texture;
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // The embedding does not bind the shared engine to this activity; attaching and detaching
        // happen in onResume and onPause instead.
        return false;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {

    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Returns the manager's shared engine, so the embedding uses it rather than creating one
        // per page.
        return FlutterRouteManager.getInstance().getFlutterEngine();
    }

    @Nullable
    @Override
    public PlatformPlugin providePlatformPlugin(@Nullable Activity activity, @NonNull FlutterEngine flutterEngine) {
        // Keeps the plugin the superclass creates, so that getPlatformPlugin can hand it out to
        // the routing code.
        platformPlugin = super.providePlatformPlugin(activity, flutterEngine);
        return platformPlugin;
    }

    /**
     * Left empty, so nothing happens when the embedding asks this host to detach from the engine.
     */
    @Override
    public void detachFromFlutterEngine() {

    }

    @NonNull
    @Override
    public Activity getAppComponent() {
        return this;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public PageConfig getPageConfig() {
        return pageConfig;
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public PlatformPlugin getPlatformPlugin() {
        return platformPlugin;
    }

    @Override
    public boolean acceptingPagelessRoutes() {
        // Accepts routes only if this page is not finishing, is the manager's current activity,
        // and its page id is accepted by the container manager.
        return !isFinishing() && FlutterRouteManager.getInstance().getActivity() == this && FlutterRouteManager.getInstance().getContainerManager().isAcceptingRoutes(getPageId());
    }

    @Override
    public void pushPagelessRoute(PageConfig config) {
        FlutterRouteManager.getInstance().getContainerManager().pushPage(config, getPageId());
    }

    @Override
    public Map<String, Object> getTags(String stage) {
        // flutterPageName is put whenever a config exists, even when its value is null. flapId is
        // added only on API 19 and above when params has "flap_id"; requireNonNull throws if that
        // key maps to null. For example, params {flap_id: "7"} give {flutterPageName: name,
        // flapId: "7"}.
        Map<String, Object> tags = new HashMap<>();
        PageConfig config = getPageConfig();
        if (config != null) {
            tags.put("flutterPageName", config.pageName);
            if (config.params != null) {
                if (config.params.containsKey("flap_id")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        tags.put("flapId", Objects.requireNonNull(config.params.get("flap_id")));
                    }
                }
            }
        }
        return tags;
    }

    /**
     * 主动打开页面，请使用下面的方式
     * <p>
     * 1. 使用构建器的写法
     * <code>
     * FlutterRouteBaseActivity.withContainerUrl(flapUrl)
     * .withRequestCode(requestCode)
     * .withData(data)
     * .createIntent(this));
     * </code>
     * <p>
     * 2. 使用 Intent 的写法
     * <code>
     * new FlutterRouteBaseActivity.RouteIntentBuilder(FlutterRouteBaseActivity.class)
     * .withUri(Uri.parse(url)).createIntent(activity)
     * </code>
     */
    public static class RouteIntentBuilder {

        private String page;
        private String channel;
        private int requestCode;
        private Uri uri;
        private Serializable data;

        /**
         * The activity class the intent targets; subclasses of FlutterRouteBaseActivity can be
         * launched with the same builder.
         */
        private final Class<? extends FlutterRouteBaseActivity> activityClass;

        public RouteIntentBuilder(@NonNull Class<? extends FlutterRouteBaseActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public RouteIntentBuilder withUri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        public RouteIntentBuilder withData(Serializable data) {
            this.data = data;
            return this;
        }

        public RouteIntentBuilder withRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @NonNull
        public Intent createIntent(@NonNull Context context) {
            // The page and channel extras are written even when null. requestCode is always
            // written, so an intent built without withRequestCode carries 0, not the -1 default
            // that PageConfig.fromBundle uses.
            Intent intent = new Intent(context, activityClass)
                    .putExtra("mtf_page", page)
                    .putExtra("mtf_channel", channel)
                    .putExtra("requestCode", requestCode);
            if (uri != null) {
                // PageConfig.fromIntent parses this Uri's query again, and its values override
                // extras with the same key.
                intent.setData(uri);
            }
            if (data != null) {
                intent.putExtra("data", data);
            }
            return intent;
        }
    }
}
