/*
 * A Flutter fragment that shows one routed page on the single engine owned by FlutterRouteManager.
 * It registers itself with the ContainerManager on first create and gets back a page ID. It then
 * attaches the shared engine to its own FlutterView whenever it becomes visible (resume, shown,
 * user-visible) and detaches it when it pauses or is hidden. Its arguments bundle, packed by the
 * nested Builder from either a page name and channel or a URI, plus data and a request code, is
 * parsed into the PageConfig that the container methods and the metrics tags read.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.metrics.MetricsTagProvider;

import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FlutterRouteFragment extends FlutterFragment implements MetricsTagProvider, PageContainer {
    // 页面 ID，用于唯一标记页面
    private String pageId;
    /**
     * Rebuilt on every setArguments call, and null when the arguments are null or empty.
     */
    private PageConfig pageConfig;
    /**
     * Filled lazily in onResume by searching the fragment's view tree, and stays null until the
     * view exists.
     */
    private FlutterView flutterView;
    // 这个 Frag 的 PlatformPlugin，在 providePlatformPlugin 时赋值。
    private PlatformPlugin platformPlugin;
    // 防止 onCreate 重复执行时重复注册页面
    boolean didCreate = false;

    /**
     * A public no-arg constructor is needed because Builder.build instantiates through
     * getDeclaredConstructor and Android recreates fragments the same way.
     */
    public FlutterRouteFragment() {
    }

    /**
     * Shortcut to a Builder for this exact class with the page name already set.
     */
    public static FlutterRouteFragment.Builder withPageName(@NonNull String pageName) {
        return new FlutterRouteFragment.Builder(FlutterRouteFragment.class).setPageName(pageName);
    }

    /**
     * Depth-first search that checks the root itself first, then returns the first FlutterView
     * found among descendants in child order, or null if there is none.
     */
    private FlutterView findFlutterView(View root) {
        if (root instanceof FlutterView) {
            return (FlutterView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            for (int i = 0; i < vg.getChildCount(); i++) {
                FlutterView fv = findFlutterView(vg.getChildAt(i));
                if (fv != null) {
                    return fv;
                }
            }
        }
        return null;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!didCreate) {
            this.pageId = FlutterRouteManager.getInstance().getContainerManager().registerPage(this);
        }
        didCreate = true;
    }

    @Override
    public void onResume() {
        // The lookup happens before super.onResume and only while the cache is empty, so later
        // resumes reuse the view found the first time.
        if (this.flutterView == null && this.getView() != null) {
            this.flutterView = findFlutterView(this.getView());
        }
        super.onResume();
        // When ContainerManager flags this resume as unexpected, the engine is left as it is.
        if (ContainerManager.isUnexpectedResume(this)) {
            return;
        }
        // Hidden fragments and fragments whose user-visible hint is false do not take the engine
        // here; onHiddenChangedNotify attaches it when they become visible.
        if (!isHidden() && getUserVisibleHint()) {
            ContainerManager.attachEngine(flutterView, getFlutterEngine());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ContainerManager.isUnexpectedResume(this)) {
            return;
        }
        if (!isHidden() && getUserVisibleHint()) {
            // Mirrors the attach in onResume under the same visibility condition.
            ContainerManager.detachEngine(flutterView, getFlutterEngine());
            if (getFlutterEngine() != null) {
                // Sent after super.onPause, so "resumed" is the last lifecycle message the shared
                // engine gets from this pause.
                getFlutterEngine().getLifecycleChannel().appIsResumed();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getFlutterEngine() != null) {
            // Same ordering as in onPause: after the superclass stop handling, the shared engine
            // is told the app is resumed.
            getFlutterEngine().getLifecycleChannel().appIsResumed();
        }
    }

    @Override
    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    public void detachFromFlutterEngine() {
        // Won't detach
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        didCreate = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Page state and engine attachment are updated before the superclass handles the change.
        this.onHiddenChangedNotify(hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Shared by onHiddenChanged and setUserVisibleHint; the isAdded check makes hint changes that
     * arrive before the fragment is added do nothing, not even a page update.
     */
    public void onHiddenChangedNotify(boolean hidden) {
        RouteLog.logDebug("onHiddenChangedNotify - hidden: " + hidden);
        if (!this.isAdded()) {
            return;
        }
        FlutterRouteManager.getInstance().getContainerManager().updatePage(this, hidden);

        if (hidden) {
            ContainerManager.detachEngine(flutterView, getFlutterEngine());
        } else {
            ContainerManager.attachEngine(flutterView, getFlutterEngine());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is inverted: visible true becomes hidden false, which attaches the engine.
        this.onHiddenChangedNotify(!isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // An empty bundle is treated like null, leaving pageConfig null so getTags returns an
        // empty map.
        if (args != null && !args.isEmpty()) {
            pageConfig = PageConfig.fromBundle(args);
        } else {
            pageConfig = null;
        }
    }

    @Override
    public boolean shouldAttachEngineToActivity() {
        // The fragment never binds the engine to its host activity itself.
        return false;
    }

    @Nullable
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // Every fragment gets the same engine, which the manager creates on the first call if
        // needed.
        return FlutterRouteManager.getInstance().getFlutterEngine();
    }

    @Override
    @NonNull
    public RenderMode getRenderMode() {
        return RenderMode.texture;
    }

    @Override
    @Nullable
    public PlatformPlugin providePlatformPlugin(@Nullable Activity activity, @NonNull FlutterEngine flutterEngine) {
        // Keeps the plugin the superclass creates so getPlatformPlugin can return it to the
        // router.
        platformPlugin = super.providePlatformPlugin(activity, flutterEngine);
        return platformPlugin;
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
    @NonNull
    public Activity getAppComponent() {
        return getActivity();
    }

    @Override
    public void closePage() {
        Activity activity = getActivity();
        // Does nothing once the fragment has lost its activity.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public PlatformPlugin getPlatformPlugin() {
        return platformPlugin;
    }

    @Override
    public Map<String, Object> getTags(String tag) {
        // Example: page name "home" with params {flap_id: "7"} yields {flutterPageName: "home",
        // flapId: "7"}; with no config, the map is empty.
        Map<String, Object> tag2Value = new HashMap<>();

        // add flutterPageName tag
        PageConfig pageConfig = this.getPageConfig();
        if (pageConfig != null) {

            tag2Value.put("flutterPageName", pageConfig.pageName);

            if (pageConfig.params != null && pageConfig.params.containsKey("flap_id")) {
                tag2Value.put("flapId", pageConfig.params.get("flap_id"));

            }
        }

        return tag2Value;
    }

    @Override
    public boolean acceptingPagelessRoutes() {
        // Only a FlutterRouteFragmentActivity host handles pageless routes; with any other host
        // this returns false and pushPagelessRoute does nothing.
        if (getActivity() instanceof FlutterRouteFragmentActivity) {
            return ((FlutterRouteFragmentActivity) getActivity()).acceptingPagelessRoutes();
        }
        return false;
    }

    @Override
    public void pushPagelessRoute(PageConfig config) {
        if (getActivity() instanceof FlutterRouteFragmentActivity) {
            ((FlutterRouteFragmentActivity) getActivity()).pushPagelessRoute(config);
        }

    }

    /**
     * Builder to create a {@link FlutterRouteFragment}.
     */
    @SuppressWarnings("unused")
    public static class Builder {

        /**
         * Instantiated reflectively in build, so a subclass passed here needs an accessible no-arg
         * constructor.
         */
        private final Class<? extends FlutterRouteFragment> fragmentClass;
        private String pageName;
        private String channel;
        private Uri uri;
        private Serializable data;
        /**
         * Defaults to 0 when never set, and is written to the bundle either way.
         */
        private int requestCode;

        /**
         * Construct a {@code Builder} that creates a {@link FlutterRouteFragment} of the given class.
         */
        public Builder(@NonNull Class<? extends FlutterRouteFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        /**
         * 设置通过 pageName 调起的页面
         */
        public Builder setPageName(String pageName) {
            this.pageName = pageName;
            return this;
        }

        /**
         * 设置从哪个 Channel 调起
         */
        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        /**
         * 设置通过 Uri 调起的页面，这时可以不指定 Channel 和 PageName，它们会被配置在 URI 中
         */
        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * 设置 Request Code
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * 设置传给页面的数据
         */
        public Builder setData(Serializable data) {
            this.data = data;
            return this;
        }

        /**
         * The {@link Bundle} that was created from this {@code Builder}, and which will be given to
         * the resulting {@link FlutterRouteFragment}.
         */
        @NonNull
        protected Bundle buildBundle() {
            Bundle bundle;
            // When a URI is set, the page name and channel fields are ignored, and the bundle
            // comes entirely from PageConfig.uriToBundle.
            if (uri != null) {
                bundle = PageConfig.uriToBundle(uri);
            } else {
                bundle = new Bundle();
                bundle.putString("mtf_page", pageName);
                bundle.putString("mtf_channel", channel);
            }
            // The data key is only present when data was set.
            if (data != null) {
                bundle.putSerializable("data", data);
            }
            bundle.putInt("requestCode", requestCode);
            return bundle;
        }

        /**
         * Creates a {@link FlutterRouteFragment} with a {@code Bundle} based on the
         * configuration of this {@code Builder}.
         */
        @SuppressWarnings("unchecked")
        public <T extends FlutterRouteFragment> T build() {
            try {
                // Any reflective failure, such as a missing constructor or an abstract class,
                // surfaces as a RuntimeException.
                T frag = (T) fragmentClass.getDeclaredConstructor().newInstance();
                // The fragment's setArguments override parses this bundle into its PageConfig
                // right away.
                frag.setArguments(buildBundle());
                return frag;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate FlutterRouteFragment");
            }
        }

    }

}
