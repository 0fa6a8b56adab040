/*
 * Tracks native Flutter page containers and Flutter routes pushed without their own container, and
 * keeps the Flutter side informed over a method channel. Each registered container gets a numeric
 * string id and a lifecycle observer. That observer moves the page to the end of the id list (the
 * top) on start or resume, sends lifecycle states, and on destroy removes the page, resends the
 * stack and rebinds the shared engine to the new top page. Pushed routes take ids from the same
 * counter, are stored as pending configs linked to the page they came from, and are retired when
 * the pushRoute call answers. The channel must be set before pages register or routes are pushed,
 * because those paths call it without a null check.
 */
package com.sankuai.mtflutter.mt_flutter_route.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.meituan.monitor.PageTrace;

import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;
import com.sankuai.mtflutter.mt_flutter_route.exception.ExceptionReporter;
import com.sankuai.mtflutter.mt_flutter_route.util.report.event.EventDispatcher;
import com.sankuai.mtflutter.mt_flutter_route.util.report.event.ReportEvent;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages Flutter page containers on the native side: keeps the page stack and
 * forwards page lifecycle and routing events to Flutter over the channel.
 */
public class ContainerManager {

    /**
     * Set through setChannel. Only notifyPageStack skips its send when this is null; registerPage,
     * pushPage, notifyLifecycle and notifyPageLoad call it directly.
     */
    private MethodChannel flutterChannel;

    /**
     * Static, so it is shared by every instance. Containers and pushed routes draw from one
     * sequence ("0", "1", "2", ...), which keeps their ids apart in the same lookup maps.
     */
    private static final AtomicInteger pageIdCounter = new AtomicInteger(0);

    private static String nextPageId() {
        return String.valueOf(pageIdCounter.getAndIncrement());
    }

    public MethodChannel getChannel() {
        return flutterChannel;
    }

    public void setChannel(MethodChannel mChannel) {
        this.flutterChannel = mChannel;
    }

    /* package private */
    String registerPage(@NonNull PageContainer page) {
        // Remember this page as the most recently registered one.
        setLastPage(page);

        // The new id goes in at index 0, the bottom of the stack, because the top is the last
        // element. The page reaches the top only when activatePage runs from its start or resume
        // event. For example, ["0","1"] becomes ["2","0","1"] until onStart for "2" gives
        // ["0","1","2"].
        String id = nextPageId();
        RouteLog.logDebug("registerNewPage 当前页面的 pageId: " + id);
        pageIds.add(0, id);
        pages.put(id, page);
        // Follow the container's lifecycle events.
        page.getLifecycle().addObserver(new PageCoordinator(page));
        // Report page load time to statistics.
        notifyPageLoad(id, false);
        return id;
    }

    public PageConfig findPageConfig(@NonNull String pageId) {
        // Lookup order is the live container's config, then a pending pushed route, then the cache
        // of recently retired ids. The result is null when none of them has the id.
        PageContainer page = pages.get(pageId);
        PageConfig config = page != null ? page.getPageConfig() : null;
        if (config == null) {
            config = pendingConfigs.get(pageId);
        }
        return config == null ? recentConfigs.get(pageId) : config;
    }

    private void retirePage(@NonNull PageContainer page) {
        String id = page.getPageId();
        pageIds.remove(id);
        pages.remove(id);
        // Keeping the config lets lookups by this id still succeed after destroy, until five newer
        // retirements evict it.
        recentConfigs.put(id, page.getPageConfig());
    }

    private boolean activatePage(@NonNull PageContainer page) {
        String id = page.getPageId();
        // Returns false without reordering when the page is already on top. Callers resend the
        // stack only on true.
        if (isTop(id)) {
            return false;
        }

        // Change the order of current page to last, report load time to statistics.
        pageIds.remove(id);
        pageIds.add(id);
        ReportEvent event = new ReportEvent(ReportEvent.EventType.PAGE_LOAD_TIME, "PAGE_BECOME_ACTIVE", id);
        EventDispatcher.getInstance().dispatch(event);
        return true;
    }

    private final List<String> pageIds = new ArrayList<>();
    private final Map<String, PageContainer> pages = new HashMap<>();
    /**
     * Capacity of five entries: a sixth put evicts the least recently used id.
     */
    private final LruCache<String, PageConfig> recentConfigs = new LruCache<String, PageConfig>(5);

    /**
     * Keyed by channel, a dash and the page name. With channel "a" and page "b" the key is "a-b";
     * a null channel becomes the text "null" in the key.
     */
    private final Map<String, String> pageKeys = new HashMap<>();

    public void putPageKey(@NonNull PageConfig pageInfo, @NonNull String key) {
        pageKeys.put(pageInfo.channel + "-" + pageInfo.pageName, key);
    }

    @NonNull
    public String resolvePageKey(@NonNull PageConfig pageInfo, @Nullable String fallback) {
        // Resolution order is the stored key, then a non-empty channel, then a non-empty fallback,
        // and otherwise "". The result is never null.
        String key = pageKeys.get(pageInfo.channel + "-" + pageInfo.pageName);
        if (key != null) {
            return key;
        }

        if (pageInfo.channel != null && !pageInfo.channel.isEmpty()) {
            return pageInfo.channel;
        }
        if (fallback == null || fallback.isEmpty()) {
            return "";
        }
        return fallback;
    }

    // Add a Flutter route page with this mapping.
    private final Map<String, PageConfig> pendingConfigs = new HashMap<>();
    // Page id each pushed config was opened from.
    private final Map<PageConfig, String> configIds = new WeakHashMap<>();
    /**
     * Maps a parent config to the ids of routes pushed from it, in push order, so the newest child
     * is last. Weak keys let an entry drop once its config is no longer reachable elsewhere.
     */
    private final Map<PageConfig, List<String>> configChildren = new WeakHashMap<>();

    @Nullable
    PageContainer topAcceptingPage() {
        PageContainer top = getTopPage();
        // Returns null when the stack is empty or the top page does not accept pageless routes.
        return top != null && top.acceptingPagelessRoutes() ? top : null;
    }

    // Flutter fetches its init data once its route side runs; pageless routes are pushed only after.
    private boolean routesReady;

    public void onFetchInitData() {
        // Set once and never cleared in this class.
        routesReady = true;
    }

    boolean isAcceptingRoutes(@Nullable String pageId) {
        // True only after Flutter fetched its init data and when the id is non-null and currently
        // on top.
        return routesReady && pageId != null && isTop(pageId);
    }

    @NonNull
    private String registerPendingConfig(@NonNull final PageConfig config, @NonNull String fromPageId) {
        // The id comes from the shared counter, so it never equals a container id.
        String id = nextPageId();
        pendingConfigs.put(id, config);
        configIds.put(config, fromPageId);

        // The parent is found through findPageConfig, so it may itself be a pending route. If no
        // config is found, no child link is recorded, although configIds still holds the origin.
        PageConfig parent = findPageConfig(fromPageId);
        if (parent != null) {
            List<String> children = configChildren.get(parent);
            if (children == null) {
                children = new ArrayList<>();
                configChildren.put(parent, children);
            }
            children.add(id);
        }

        return id;
    }

    private void retirePending(@NonNull String id) {
        // A null result means the id is unknown or already retired, so a repeated call returns
        // without doing anything.
        PageConfig config = pendingConfigs.remove(id);
        if (config == null) {
            return;
        }
        // Cached like retired containers, so findPageConfig still resolves this id for a while
        // afterward.
        recentConfigs.put(id, config);

        String fromPageId = configIds.get(config);
        if (fromPageId == null) {
            return;
        }

        // The parent is looked up again by id; a parent that was already retired can still be
        // found in the recent cache.
        PageConfig parent = findPageConfig(fromPageId);
        if (parent != null) {
            List<String> children = configChildren.get(parent);
            if (children != null) {
                children.remove(id);
            }
        }
    }

    private interface PushCallback {
        void onResult(int resultCode, @Nullable Object data);
    }

    /* package private */
    void pushPage(@NonNull final PageConfig config, @NonNull String fromPageId) {
        // Order matters here. The trace push pairs with the pop in the callback, and the pending
        // registration must exist before the load report and the channel call use the id.
        logPush(config);
        // Captured now because the callback runs only when Flutter answers pushRoute.
        final int requestCode = config.requestCode;
        final String id = registerPendingConfig(config, fromPageId);
        // Passing true reports PAGE_BECOME_ACTIVE at once, since no container lifecycle exists for
        // this route to report it.
        notifyPageLoad(id, true);
        sendPushRoute(id, config, new PushCallback() {
            @Override
            public void onResult(int resultCode, @Nullable Object data) {
                // Hands the result to whoever registered under requestCode, then retires the
                // pending entry, pops the trace and reports the exit.
                getCallbackRegistry().dispatchResult(requestCode, resultCode, data);
                retirePending(id);
                logPop(config);
                notifyPageExited(id);
            }
        });
    }

    private void sendPushRoute(@NonNull final String id, @NonNull final PageConfig config, @NonNull final PushCallback callback) {
        final Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("pageInfo", config.toMap());
        getChannel().invokeMethod("pushRoute", map, new MethodChannel.Result() {
            @Override
            public void success(@Nullable Object o) {
                // A map reply supplies "code" as a Number and "data". For example, {"code": 1,
                // "data": "x"} gives onResult(1, "x"). A missing code becomes 0. A non-map reply,
                // an error or notImplemented all give code 0 with null data, so the callback runs
                // on every outcome.
                if (o instanceof Map) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Number codeNumber = (Number) result.get("code");
                    int code = codeNumber != null ? codeNumber.intValue() : 0;
                    Object data = result.get("data");
                    callback.onResult(code, data);
                } else {
                    callback.onResult(0, null);
                }
            }

            @Override
            public void error(String s, @Nullable String s1, @Nullable Object o) {
                callback.onResult(0, null);
            }

            @Override
            public void notImplemented() {
                callback.onResult(0, null);
            }
        });
    }

    private String encodeParams(Map<String, String> params) {
        // Joins entries as key=value separated by '&' in map iteration order. For example, {a:1,
        // b:2} gives "a=1&b=2"; an empty map gives "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(String.format("%s=%s&", entry.getKey(), entry.getValue()));
        }

        // Drops the trailing '&' that the loop leaves after the last pair.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private void logPush(@NonNull PageConfig config) {
        String params = encodeParams(config.params);
        // Each push here is matched by the pop in logPop when the pushed route returns.
        PageTrace.get("mtf").push(params);
        ExceptionReporter.getInstance().log("[PUSH]", params);
    }

    private void logPop(@NonNull PageConfig config) {
        String params = encodeParams(config.params);
        PageTrace.get("mtf").pop();
        ExceptionReporter.getInstance().log("[POP]", params);
    }

    public void refreshPageStack() {
        // Not urgent and needs no completion callback.
        notifyPageStack(false, null);
    }

    public interface PageStackCallback {
        void onComplete();
    }

    private void notifyPageStack(final boolean rightNow, final PageStackCallback callback) {
        // Nothing is sent when no channel is set, and then the callback never runs.
        MethodChannel mChannel = getChannel();
        if (mChannel != null) {
            final HashMap<String, Object> map = new HashMap<>();
            // Ids are ordered bottom to top, so the last id is the top page.
            map.put("ids", pageIds);
            map.put("rightNow", rightNow);
            mChannel.invokeMethod("onPageStackUpdate", map, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object o) {
                    // Success, error and notImplemented all run the callback, so completion only
                    // means Flutter answered.
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void error(String s, @Nullable String s1, @Nullable Object o) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void notImplemented() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Sent by name(), so Flutter receives strings such as "resumed" or "detached".
     */
    enum PageState {resumed, inactive, paused, detached}

    private void notifyLifecycle(@NonNull PageContainer page, @NonNull PageState state) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", page.getPageId());
        map.put("state", state.name());
        // Sent without a result handler.
        getChannel().invokeMethod("onPageLifecycle", map);
    }

    public interface ResultCallback {
        void onResult(int resultCode, @Nullable Object data);
    }

    private final CallbackRegistry callbackRegistry = new CallbackRegistry();

    CallbackRegistry getCallbackRegistry() {
        return callbackRegistry;
    }

    public void openContainer(@NonNull Context context, @NonNull String url, @Nullable Object data, int requestCode, @NonNull ResultCallback callback) {
        boolean ignoreCallback = false;
        // An empty url skips parsing, so its callback is registered normally.
        if (!TextUtils.isEmpty(url)) {
            String value = Uri.parse(url).getQueryParameter("mtf_ignore_result");
            ignoreCallback = TextUtils.equals(value, "true");
        }
        if (ignoreCallback) {
            // When the url carries mtf_ignore_result=true, the caller gets -1 at once and nothing
            // is registered. The request code becomes -1 so the routing below treats it as
            // fire-and-forget.
            callback.onResult(-1, null);
            requestCode = -1;
        } else {
            getCallbackRegistry().registerCallback(requestCode, callback);
        }
        RouteLog.logDebug("openContainer requestCode: " + requestCode);

        Activity currentActivity = FlutterRouteManager.getInstance().getActivity();
        // Opens in place when the current activity is one of the route container types, or is any
        // activity while requestCode is -1. Otherwise it goes through RouteProxyActivity.
        if (currentActivity instanceof FlutterRouteBaseActivity ||
                currentActivity instanceof RouteProxyActivity ||
                currentActivity instanceof FlutterRouteFragmentActivity ||
                (currentActivity != null && requestCode == -1)
        ) {
            RouteLog.logDebug("openContainer from flutter activity");
            FlutterRouteManager.getInstance().getConfig()
                    .openRoute(currentActivity, url, data, requestCode);
        } else {
            RouteLog.logDebug("openContainer from native activity");
            Intent intent = new Intent(context, RouteProxyActivity.class);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                RouteLog.logDebug("Context is not a Activity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("url", url);
            intent.putExtra("requestCode", requestCode);
            // Data that is not Serializable is not put into the intent.
            if (data instanceof Serializable) {
                intent.putExtra("data", (Serializable) data);
            }
            context.startActivity(intent);
        }
    }

    public void setResult(@NonNull String pageId, int resultCode, @Nullable Object data) {
        RouteLog.logDebug("setResult pageId: " + pageId);
        Activity activity = null;
        PageContainer container = pages.get(pageId);
        // An unknown or already destroyed id returns silently.
        if (container == null) {
            return;
        }

        // An activity container sets the result on itself; a fragment container sets it on its
        // host activity.
        if (container instanceof FlutterRouteBaseActivity ||
                container instanceof FlutterRouteFragmentActivity) {
            activity = (Activity) container;
        } else if (container instanceof FlutterRouteFragment) {
            // If the fragment has no host activity this yields null and no result is set.
            activity = ((FlutterRouteFragment)container).getActivity();
        } else {
            RouteLog.logDebug("invalid page to close: " + pageId);
        }

        if (activity != null) {
            // Result data travels under "resultData" only when it is Serializable; otherwise only
            // the code is set.
            if (data instanceof Serializable) {
                activity.setResult(resultCode, new Intent().putExtra("resultData", (Serializable) data));
            } else {
                activity.setResult(resultCode);
            }
        }
    }

    public boolean closePageById(@Nullable String pageId) {
        RouteLog.logDebug("closePageById pageId: " + pageId);
        // A null id means the top page. The return value is false only when no page is found.
        PageContainer page = pageId == null ? getTopPage() : pages.get(pageId);
        if (page == null) {
            return false;
        }
        // Closing is delegated to the configured closeContainer; removal from the stack happens
        // later through the page's onDestroy.
        FlutterRouteManager.getInstance().getConfig().closeContainer(page);
        return true;
    }

    @Nullable
    private PageContainer getTopPage() {
        // The top is the last id in the list.
        return pageIds.isEmpty() ? null : pages.get(pageIds.get(pageIds.size() - 1));
    }

    boolean isTop(@NonNull String id) {
        int i = pageIds.size();
        // The top is compared with TextUtils.equals, which accepts null on either side.
        return i > 0 && TextUtils.equals(pageIds.get(i - 1), id);
    }

    private void notifyPageLoad(@NonNull String id, boolean fromFlutter) {
        // PAGE_LOAD_START is reported for both containers and pushed routes.
        ReportEvent event1 = new ReportEvent(ReportEvent.EventType.PAGE_LOAD_TIME, "PAGE_LOAD_START", id);
        EventDispatcher.getInstance().dispatch(event1);

        if (fromFlutter) {
            ReportEvent event2 = new ReportEvent(ReportEvent.EventType.PAGE_LOAD_TIME, "PAGE_BECOME_ACTIVE", id);
            EventDispatcher.getInstance().dispatch(event2);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("id", id);
            getChannel().invokeMethod("onPageLoadStart", map);
        }
    }

    private void notifyPageExited(@NonNull String id) {
        ReportEvent event = new ReportEvent(ReportEvent.EventType.PAGE_LOAD_TIME, "PAGE_LOAD_EXITED", id);
        EventDispatcher.getInstance().dispatch(event);
    }

    @Nullable
    public PageConfig getPageConfig(@Nullable String pageId) {
        // A null or empty id resolves to the top config, which may be a route pushed from the top
        // page.
        return pageId == null || TextUtils.isEmpty(pageId) ? resolveTopConfig() : findPageConfig(pageId);
    }

    @Nullable
    private PageConfig resolveTopConfig() {
        // Goes only one level deep. For example, a top container "3" with pushed children
        // ["5","7"] gives the config of "7". If "7" cannot be found it falls back to the config of
        // "3".
        if (pageIds.isEmpty()) {
            return null;
        }
        PageConfig top = findPageConfig(pageIds.get(pageIds.size() - 1));
        if (top == null) {
            return null;
        }
        List<String> children = configChildren.get(top);
        if (children == null || children.isEmpty()) {
            return top;
        }
        PageConfig child = findPageConfig(children.get(children.size() - 1));
        return child == null ? top : child;
    }

    /**
     * One coordinator per registered container. For a fragment owner, start, resume, pause and
     * stop are ignored while it is hidden or its user-visible hint is false; destroy is always
     * handled.
     */
    private class PageCoordinator implements LifecycleObserver {
        private final PageContainer page;

        private PageCoordinator(@NonNull PageContainer page) {
            this.page = page;
            // Runs once per container, at registration time.
            PageTrace.get("mtf").recordPageCreated();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onStart(LifecycleOwner owner) {
            RouteLog.logDebug(pageLabel(page) + ": onStart");
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (fragment.isHidden() || !fragment.getUserVisibleHint()) return;
            }
            // onStart resends the stack even when the page was already on top. It reports inactive
            // here; resumed follows in onResume.
            activatePage(page);
            refreshPageStack();
            setActivePage(page);
            notifyLifecycle(page, PageState.inactive);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume(LifecycleOwner owner) {
            RouteLog.logDebug(pageLabel(page) + ": onResume");
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (fragment.isHidden() || !fragment.getUserVisibleHint()) return;
            }
            // On Android 10 this event is dropped while another registered page is still resumed.
            if (isUnexpectedResume(page)) return;
            // The stack is resent only when this resume actually moved the page to the top.
            if (activatePage(page)) {
                refreshPageStack();
            }
            setActivePage(page);
            notifyLifecycle(page, PageState.resumed);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause(LifecycleOwner owner) {
            RouteLog.logDebug(pageLabel(page) + ": onPause");
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (fragment.isHidden() || !fragment.getUserVisibleHint()) return;
            }
            if (isUnexpectedResume(page)) return;
            // Pause reports inactive and stop reports paused, giving Flutter resumed, inactive,
            // paused and detached in turn.
            notifyLifecycle(page, PageState.inactive);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onStop(LifecycleOwner owner) {
            RouteLog.logDebug(pageLabel(page) + ": onStop");
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                if (fragment.isHidden() || !fragment.getUserVisibleHint()) return;
            }
            notifyLifecycle(page, PageState.paused);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy(LifecycleOwner owner) {
            RouteLog.logDebug(pageLabel(page) + ": onDestroy");
            // Detached is sent before the page leaves the stack and map, while getPageId still
            // names it.
            notifyLifecycle(page, PageState.detached);

            retirePage(page);
            page.getLifecycle().removeObserver(this);

            notifyPageExited(page.getPageId());

            PageContainer top = getTopPage();
            // With no page left, the empty stack is sent with rightNow true and the engine is
            // detached from any activity.
            if (top == null) {
                notifyPageStack(true, null);
                clearActivePage();
            } else {
                notifyPageStack(false, new PageStackCallback() {
                    @Override
                    @SuppressLint("VisibleForTests")
                    public void onComplete() {
                        // The top is read again after Flutter answers because the stack may have
                        // changed meanwhile. Only a page at least RESUMED gets its view detached
                        // and reattached to the shared engine before the engine is told the app
                        // resumed.
                        PageContainer page = getTopPage();
                        if (page != null && page.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            RouteLog.logDebug(pageLabel(page) + ": resumePage");
                            FlutterView flutterView = page.getFlutterView();
                            if (flutterView != null) {
                                RouteLog.logDebug(pageLabel(page) + ": attach engine");
                                flutterView.detachFromFlutterEngine();
                                flutterView.attachToFlutterEngine(FlutterRouteManager.getInstance().getFlutterEngine());
                            }
                            FlutterRouteManager.getInstance().getFlutterEngine().getLifecycleChannel().appIsResumed();
                        }
                    }
                });
                // This runs right away, without waiting for the stack reply, using the top page
                // captured before the update.
                removePlatformHandler(top.getPlatformPlugin(), FlutterRouteManager.getInstance().getFlutterEngine());
            }
        }

        /**
         * Log label. A page named "flap" is labelled with its "flap_id" param, which may be null;
         * any other page is labelled with its page name.
         */
        private String pageLabel(@Nullable PageContainer page) {
            if (page == null) {
                return "";
            }
            String id = page.getPageConfig().pageName;
            if (TextUtils.equals(id, "flap")) {
                return page.getPageConfig().params.get("flap_id");
            } else {
                return id;
            }
        }
    }

    // Reads the plugin's handler field by reflection and hands it to the engine on the main thread.
    private static void removePlatformHandler(io.flutter.plugin.platform.PlatformPlugin platformPlugin, final io.flutter.embedding.engine.FlutterEngine engine) {
        // A null plugin returns at once. A field value that is not a PlatformMessageHandler posts
        // nothing.
        if (platformPlugin == null) return;
        try {
            // This depends on a declared field named mPlatformMessageHandler. If none exists, the exception
            // is only printed and nothing is posted.
            Field field = io.flutter.plugin.platform.PlatformPlugin.class.getDeclaredField("mPlatformMessageHandler");
            field.setAccessible(true);
            Object handler = field.get(platformPlugin);
            if (handler instanceof PlatformChannel.PlatformMessageHandler) {
                final PlatformChannel.PlatformMessageHandler platformHandler = (PlatformChannel.PlatformMessageHandler) handler;
                // Posted to the main looper, so the engine's handler changes after the current
                // main-thread work completes, even when this is called on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        engine.getPlatformChannel().setPlatformMessageHandler(platformHandler);
                    }
                });
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a visibility change outside the lifecycle callbacks. inactive true only sends
     * inactive. Otherwise it does what onResume does, without the fragment and Android 10 guards.
     */
    void updatePage(PageContainer container, boolean inactive) {
        if (inactive) {
            notifyLifecycle(container, PageState.inactive);
        } else {
            if (activatePage(container)) {
                refreshPageStack();
            }
            setActivePage(container);
            notifyLifecycle(container, PageState.resumed);
        }
    }

    // Attaches the engine to the given view.
    static void attachEngine(FlutterView flutterView, io.flutter.embedding.engine.FlutterEngine flutterEngine) {
        // Does nothing if either argument is null. After attaching, the engine is told the app
        // resumed.
        if (flutterEngine == null || flutterView == null) return;
        flutterView.attachToFlutterEngine(flutterEngine);
        flutterEngine.getLifecycleChannel().appIsResumed();
    }

    static void detachEngine(FlutterView flutterView, io.flutter.embedding.engine.FlutterEngine flutterEngine) {
        // Does nothing if either argument is null. After detaching, each child that is a
        // RenderSurface gets alpha 1.0, and then the engine is told the app is inactive.
        if (flutterEngine == null || flutterView == null) return;
        flutterView.detachFromFlutterEngine();
        for (int i = 0; i < flutterView.getChildCount(); i++) {
            View child = flutterView.getChildAt(i);
            if (child instanceof io.flutter.embedding.engine.renderer.RenderSurface) {
                child.setAlpha(1.0f);
            }
        }
        flutterEngine.getLifecycleChannel().appIsInactive();
    }

    // Page currently attached to the engine.
    private PageContainer activePage;

    /**
     * Held weakly so it does not keep a destroyed container alive. Set on each registration and
     * read by isUnexpectedResume.
     */
    private WeakReference<PageContainer> lastPage;

    private void setActivePage(PageContainer page) {
        // Identity check, so repeated start and resume events for the same page do not rebind the
        // engine.
        if (activePage == page) return;
        FlutterRouteManager.getInstance().getFlutterEngine().getActivityControlSurface().attachToActivity(page, page.getLifecycle());
        activePage = page;
    }

    private void clearActivePage() {
        // Detaches the engine from the activity and leaves no active page; setActivePage binds it
        // again later.
        FlutterRouteManager.getInstance().getFlutterEngine().getActivityControlSurface().detachFromActivity();
        activePage = null;
    }

    private void setLastPage(@NonNull PageContainer container) {
        lastPage = new WeakReference<>(container);
    }

    // On Android 10, a page's events are ignored while the last registered page is still resumed.
    static boolean isUnexpectedResume(@NonNull PageContainer newPage) {
        // Only API level 29 is affected. The check reads lastPage from the singleton's manager,
        // because the method is static. It returns true only when that page differs from newPage,
        // is still reachable and is at least RESUMED.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            WeakReference<PageContainer> lastPageRef = FlutterRouteManager.getInstance().getContainerManager().lastPage;
            if (lastPageRef != null) {
                PageContainer lastPage = lastPageRef.get();
                if (lastPage != newPage && lastPage != null && lastPage.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    RouteLog.logDebug(newPage.getPageConfig().pageName + " unexpected activity lifecycle event on Android Q. ");
                    return true;
                }
            }
        }
        return false;
    }
}
