/*
 * A FlutterFragmentActivity host that runs one Flutter route page inside a FlutterRouteFragment on
 * the engine shared through FlutterRouteManager. onCreate parses a PageConfig from the intent
 * before super.onCreate, and createFlutterFragment passes that config and the intent's Uri to the
 * fragment. The page id, FlutterView and platform plugin are all read from that fragment, so they
 * are null until it exists. Results of activities it starts are forwarded by request code to the
 * callback registry, and the page's own request code is dispatched as cancelled on destroy.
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

import com.meituan.metrics.MetricsTagProvider;

import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Fragment 版本的页面容器
 */
public class FlutterRouteFragmentActivity extends FlutterFragmentActivity implements PageContainer, MetricsTagProvider {
    private PageConfig pageConfig;
    /**
     * Assigned only in createFlutterFragment; every getter that delegates to it returns null
     * before then.
     */
    private FlutterRouteFragment fragment;

    public static FragmentRouteIntentBuilder withContainerUrl(@NonNull String url) {
        return new FragmentRouteIntentBuilder(FlutterRouteFragmentActivity.class).withUri(Uri.parse(url));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Solve for Android 10 Parcelable bug
        if (savedInstanceState != null) BundleCharSequence.unwrapBundle(savedInstanceState);

        // Must be set before super.onCreate, because createFlutterFragment, which reads
        // pageConfig's fields, is reached from there.
        pageConfig = PageConfig.fromIntent(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Dispatches RESULT_CANCELED for this page's request code on every destroy, whether or not
        // a result was already sent.
        FlutterRouteManager.getInstance().getContainerManager().getCallbackRegistry().dispatchResult(pageConfig.requestCode, Activity.RESULT_CANCELED, null);
        super.onDestroy();
    }

    @NonNull
    @Override
    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        FlutterActivityLaunchConfigs.BackgroundMode backgroundMode = super.getBackgroundMode();
        // A transparent page config replaces whatever mode the superclass chose.
        if (getPageConfig() != null && getPageConfig().transparent) {
            backgroundMode = FlutterActivityLaunchConfigs.BackgroundMode.transparent;
        }
        return backgroundMode;
    }

    @NonNull
    @Override
    protected RenderMode getRenderMode() {
        // Every page renders to a texture, whatever its background mode.
        return RenderMode.texture;
    }

    @NonNull
    @Override
    protected FlutterFragment createFlutterFragment() {
        // Passes the raw Uri together with the fields already parsed from it, so the fragment gets
        // both forms.
        fragment = new FlutterRouteFragment.Builder(FlutterRouteFragment.class)
                .setUri(getIntent().getData())
                .setChannel(pageConfig.channel)
                .setPageName(pageConfig.pageName)
                .setRequestCode(pageConfig.requestCode)
                .setData(pageConfig.data)
                .build();
        return fragment;
    }

    @Override
    public FlutterView getFlutterView() {
        return fragment != null ? fragment.getFlutterView() : null;
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // The shared engine is not bound to this activity by the embedding.
        return false;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {

    }

    @Override
    public boolean shouldDestroyEngineWithHost() {
        // Returning false keeps the shared engine alive when this host is destroyed.
        return false;
    }

    @Override
    @Nullable
    public SplashScreen provideSplashScreen() {
        // If the superclass splash-screen lookup throws, the stack trace is printed and no splash
        // screen is used.
        try {
            return super.provideSplashScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Returns the manager's shared engine instead of letting the embedding create one.
        return FlutterRouteManager.getInstance().getFlutterEngine();
    }

    /**
     * Left empty, so nothing happens when the embedding asks this host to detach from the engine.
     */
    @Override
    public void detachFromFlutterEngine() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Wraps after super, so the whole saved state, including the fragment's entries, moves
        // into one wrapper entry.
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

        // The payload is the "resultData" extra, or null when no intent comes back.
        Serializable result = null;
        if (data != null) {
            result = data.getSerializableExtra("resultData");
        }
        FlutterRouteManager.getInstance().getContainerManager().getCallbackRegistry().dispatchResult(requestCode, resultCode, result);
        RouteLog.logDebug("MTFlutterFragmentActivity: requestCode: " + requestCode + " - resultCode: " + resultCode + " - result: " + result);
    }

    /**
     * 返回 Flutter 页面所在宿主 Activity
     */
    @NonNull
    public Activity getHostActivity() {
        // The host is this activity itself; getAppComponent returns the same object.
        return this;
    }

    @NonNull
    @Override
    public Activity getAppComponent() {
        return getHostActivity();
    }

    @Override
    public String getPageId() {
        return fragment != null ? fragment.getPageId() : null;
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
        return fragment != null ? fragment.getPlatformPlugin() : null;
    }

    @Override
    public boolean acceptingPagelessRoutes() {
        // Accepts routes only if this host is not finishing, is the manager's current activity,
        // and the container manager accepts the fragment's page id. A null id (no fragment yet) is
        // passed through as is.
        return !isFinishing() && FlutterRouteManager.getInstance().getActivity() == this && FlutterRouteManager.getInstance().getContainerManager().isAcceptingRoutes(getPageId());
    }

    @Override
    public void pushPagelessRoute(PageConfig config) {
        // Pushes under the fragment's page id, which is null until the fragment is created.
        FlutterRouteManager.getInstance().getContainerManager().pushPage(config, getPageId());
    }

    @Override
    public Map<String, Object> getTags(String stage) {
        // Same tags as the base container: for example, params {flap_id: "7"} give
        // {flutterPageName: name, flapId: "7"} on API 19 and above.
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
     * FlutterRouteFragmentActivity.withContainerUrl(flapUrl)
     * .withRequestCode(requestCode)
     * .withData(data)
     * .createIntent(this));
     * </code>
     * <p>
     * 2. 使用 Intent 的写法
     * <code>
     * new FlutterRouteFragmentActivity.FragmentRouteIntentBuilder(FlutterRouteFragmentActivity.class)
     * .withUri(Uri.parse(url)).createIntent(activity)
     * </code>
     */
    public static class FragmentRouteIntentBuilder {

        private String page;
        private String channel;
        private int requestCode;
        private Uri uri;
        private Serializable data;

        /**
         * The activity class the intent targets; subclasses of FlutterRouteFragmentActivity can be
         * launched with the same builder.
         */
        private final Class<? extends FlutterRouteFragmentActivity> activityClass;

        public FragmentRouteIntentBuilder(@NonNull Class<? extends FlutterRouteFragmentActivity> activityClass) {
            this.activityClass = activityClass;
        }

        public FragmentRouteIntentBuilder withUri(@NonNull Uri uri) {
            this.uri = uri;
            return this;
        }

        public FragmentRouteIntentBuilder withData(Serializable data) {
            this.data = data;
            return this;
        }

        public FragmentRouteIntentBuilder withRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @NonNull
        public Intent createIntent(@NonNull Context context) {
            // requestCode is always written, so it is 0 unless withRequestCode was called, and
            // PageConfig then reads 0 rather than -1.
            Intent intent = new Intent(context, activityClass)
                    .putExtra("mtf_page", page)
                    .putExtra("mtf_channel", channel)
                    .putExtra("requestCode", requestCode);
            if (uri != null) {
                intent.setData(uri);
            }
            if (data != null) {
                intent.putExtra("data", data);
            }
            return intent;
        }
    }
}
