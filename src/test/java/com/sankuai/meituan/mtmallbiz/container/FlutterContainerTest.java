/*
 * Checks the Flutter container screens against a Dart side that DartSide simulates. Pages open
 * from mtf URLs and register their page config with FlutterRouteManager's container manager. They
 * talk to Dart over the route_call method channel. DartSide.record captures the calls Android
 * sends, and DartSide.call plays a Dart call and keeps its reply, so both directions are tested:
 * load and lifecycle events going out, and openUrl, setResult, closePage and fetchInitData coming
 * in. The tests also check that the shown view is attached to the engine that DartSide.start
 * returned.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.app.Activity;
import android.content.Intent;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.StartApp;
import com.sankuai.meituan.mtmallbiz.account.LoginActivity;
import com.sankuai.meituan.mtmallbiz.home.HomeFragment;
import com.sankuai.meituan.mtmallbiz.home.MainActivity;
import com.sankuai.meituan.mtmallbiz.home.MessageFragment;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.mtflutter.DartSide;
import com.sankuai.mtflutter.mt_flutter_route.container.ContainerManager;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteFragment;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.waimai.router.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlutterContainerTest {
    /**
     * Base URI of Flutter pages; the page name goes in mtf_page, and appending "Transparent" to
     * the path opens the transparent container.
     */
    private static final String MTF = "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf";
    private static final String ROUTE = "com.sankuai.mtflutter/route_call";

    private FlutterEngine engine;

    @Before
    public void setUp() throws Exception {
        // A fresh engine for each test; the containers opened afterwards are asserted to attach to
        // this instance.
        engine = DartSide.start();
    }

    private static FlutterContainerActivity open(Intent intent) {
        return Robolectric.buildActivity(FlutterContainerActivity.class, intent).setup().get();
    }

    private static FlutterContainerActivity open(String url) {
        return open(new Intent(RuntimeEnvironment.getApplication(), FlutterContainerActivity.class).putExtra("flutterUrl", url));
    }

    /**
     * Builds a map from alternating keys and values, e.g. args("code", 7, "data", null) gives
     * {code=7, data=null}. Null values are kept. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void guidePageOpensInContainerWithItsPageRegistered() {
        // Recording starts before the page opens, so the load events sent during setup are
        // captured.
        List<MethodCall> calls = DartSide.record(ROUTE);
        FlutterContainerActivity activity = open(MTF + "?mtf_page=guide_index");

        // The id the activity reports is the key its config is registered under.
        String id = activity.getPageId();
        assertEquals("guide_index", FlutterRouteManager.getInstance().getContainerManager().getPageConfig(id).pageName);
        // Dart hears of the page's load and gets a stack with the page on top, shown on the shared engine.
        assertEquals("onPageLoadStart", calls.get(0).method);
        assertEquals(id, ((Map<?, ?>) calls.get(0).arguments).get("id"));
        // When several stack updates are sent, the last one wins, and the page must be on top, at
        // the end of its ids list.
        List<?> ids = null;
        for (MethodCall call : calls) {
            if (call.method.equals("onPageStackUpdate")) {
                ids = (List<?>) ((Map<?, ?>) call.arguments).get("ids");
            }
        }
        assertEquals(id, ids.get(ids.size() - 1));
        assertSame(engine, activity.getFlutterView().getAttachedFlutterEngine());
    }

    @Test
    public void mtfRouteOpensFlutterContainer() {
        // The started intent is read from the application, since the route is started from the
        // application context.
        new RouterInitTask("WMRouterUITask").a(RuntimeEnvironment.getApplication());
        Router.startUri(RuntimeEnvironment.getApplication(), MTF + "?mtf_page=shop_detail");

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlutterContainerActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the container is built from the recorded intent
        // to read its page config.
        assertEquals("shop_detail", open(started).getPageConfig().pageName);

        Router.startUri(RuntimeEnvironment.getApplication(), MTF + "Transparent?mtf_page=coupon_popup");
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FlutterTransparentContainerActivity popup = Robolectric.buildActivity(FlutterTransparentContainerActivity.class, started).setup().get();
        assertEquals("coupon_popup", popup.getPageConfig().pageName);
        // An empty id yields the page that was just shown, here the popup.
        assertEquals("coupon_popup", FlutterRouteManager.getInstance().getContainerManager().getPageConfig("").pageName);
    }

    @Test
    public void openUrlOpensTargetAndAnswersWithItsResult() {
        FlutterContainerActivity list = open(MTF + "?mtf_page=shop_list");
        // Dart asks to open shop_edit with request code 7, and the reply stays pending until a
        // result comes back.
        DartSide.Reply reply = DartSide.call(ROUTE, "openUrl", args("url", MTF + "?mtf_page=shop_edit", "requestCode", 7));

        // The container starts the target for result, passing on the request code Dart gave.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        FlutterContainerActivity edit = open(new Intent(started.intent));
        assertEquals("shop_edit", edit.getPageConfig().pageName);
        // The target's Dart page sets its result and closes itself.
        DartSide.call(ROUTE, "setResult", args("pageId", edit.getPageId(), "code", Activity.RESULT_OK, "data", "saved"));
        DartSide.call(ROUTE, "closePage", args("pageId", edit.getPageId()));
        // closePage finishes the target, but the opener has not answered yet, because its reply
        // waits for the activity result.
        assertTrue(edit.isFinishing());
        assertFalse(reply.replied);

        // Robolectric delivers the finished screen's result code and data to the opener, which
        // answers Dart with a map of code and data.
        shadowOf(list).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(args("code", Activity.RESULT_OK, "data", "saved"), reply.value);
    }

    @Test
    public void openUrlOfANativeScreenAnswersWithItsResult() {
        new RouterInitTask("WMRouterUITask").a(RuntimeEnvironment.getApplication());
        FlutterContainerActivity guide = open(MTF + "?mtf_page=guide_index");
        DartSide.Reply reply = DartSide.call(ROUTE, "openUrl",
                args("url", "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/login", "requestCode", 1));

        // A native route such as login is also started for result with Dart's request code; a
        // cancel with no data is answered with a null data entry.
        ShadowActivity.IntentForResult started = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(guide).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(args("code", Activity.RESULT_CANCELED, "data", null), reply.value);
    }

    @Test
    public void openUrlIsPushedIntoTheContainerOnceDartFetchedItsInitData() {
        FlutterContainerActivity list = open(MTF + "?mtf_page=shop_list");
        // The Dart handler answers pushRoute with a result, as a Dart page would, and answers
        // every other call with null.
        new MethodChannel(engine.getDartExecutor().getDartSide(), ROUTE).setMethodCallHandler((call, result) ->
                result.success(call.method.equals("pushRoute") ? args("code", 1, "data", "picked") : null));

        // Dart fetches its init data first, and that fetch is what lets later openUrl calls be
        // handled inside the open container.
        DartSide.Reply init = DartSide.call(ROUTE, "fetchInitData", null);
        assertEquals(MTF, ((Map<?, ?>) init.value).get("urlPrefix"));
        DartSide.Reply reply = DartSide.call(ROUTE, "openUrl", args("url", MTF + "?mtf_page=shop_pick", "requestCode", 3));

        // No activity is started: Dart shows the route in the open container and answers for it.
        assertNull(shadowOf(list).getNextStartedActivity());
        // The reply to openUrl is the pushRoute answer, passed through unchanged.
        assertEquals(args("code", 1, "data", "picked"), reply.value);
    }

    @Test
    public void appGoingToBackgroundAndBackIsToldToDart() throws Exception {
        StartApp.Screen.installProviders();
        List<MethodCall> calls = DartSide.record(ROUTE);
        ActivityController<FlutterContainerActivity> page = Robolectric.buildActivity(FlutterContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlutterContainerActivity.class)
                        .putExtra("flutterUrl", MTF + "?mtf_page=shop_list")).setup();
        // Pause and stop send the app to the background; idling the main looper for a second lets
        // posted lifecycle reports run before the page comes back.
        page.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.start().resume();
        // (the route managers of this class's earlier tests observe too, so a repeated state counts once)
        String states = "";
        // A state is appended only if it differs from the last one, e.g. "resumed resumed
        // inactive" collapses to "resumed inactive ".
        for (MethodCall call : calls) {
            if (call.method.equals("onAppLifecycle") && !states.endsWith(call.arguments + " ")) {
                states += call.arguments + " ";
            }
        }
        assertEquals("resumed inactive paused resumed ", states);
    }

    @Test
    public void openedPageIsToldItIsInactiveThenResumed() {
        List<MethodCall> calls = DartSide.record(ROUTE);
        // Only events carrying this page's id count, and repeats are collapsed the same way.
        String id = open(MTF + "?mtf_page=shop_list").getPageId();
        String states = "";
        for (MethodCall call : calls) {
            if (call.method.equals("onPageLifecycle") && id.equals(call.argument("id"))
                    && !states.endsWith(call.argument("state") + " ")) {
                states += call.argument("state") + " ";
            }
        }
        assertEquals("inactive resumed ", states);
    }

    @Test
    public void openUrlRejectsAnEmptyUrl() {
        open(MTF + "?mtf_page=shop_list");
        // An empty url gets error code "-2" instead of a start.
        assertEquals("-2", DartSide.call(ROUTE, "openUrl", args("url", "", "requestCode", 1)).errorCode);
    }

    /**
     * Returns the first fragment of the given class, cast to FlutterRouteFragment, or null when
     * none matches; the cast requires the tab fragment classes to extend it.
     */
    private static FlutterRouteFragment fragment(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (FlutterRouteFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void homeTabsShowTheirFlutterPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted fragment transactions and page setup before the pages are read.
        ShadowLooper.idleMainLooper();
        ContainerManager pages = FlutterRouteManager.getInstance().getContainerManager();
        FlutterRouteFragment home = fragment(main, HomeFragment.class);
        FlutterRouteFragment message = fragment(main, MessageFragment.class);
        assertEquals("home", pages.getPageConfig("").pageName);
        assertSame(engine, home.getFlutterView().getAttachedFlutterEngine());

        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals("message", pages.getPageConfig("").pageName);
        assertSame(engine, message.getFlutterView().getAttachedFlutterEngine());
        assertNull(home.getFlutterView().getAttachedFlutterEngine());
    }
}
