/*
 * Robolectric tests of the home activity started with a saved login token. They cover four titled
 * tabs with one page each, a permission ask on a Flutter method channel before every tab but home,
 * and a refusal keeping the current tab. They also cover a routed tab key selecting a tab on a
 * running home, the mail-count broadcast driving the badge, and an upgrade offer at start. setUp
 * saves the token, runs routing and web-container init, starts DartSide and installs an auth
 * channel handler that records every call and answers from deniedCode. shown also asserts that at
 * most one fragment is visible.
 */
package com.sankuai.meituan.mtmallbiz.home;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.android.upgrade.UpgradeDialogActivity;
import com.meituan.android.upgrade.e;
import com.meituan.android.uptodate.model.VersionInfo;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.initial.async.UpgradeTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.TitansInitializer;
import com.sankuai.mtflutter.DartSide;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.waimai.router.a_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * Every call the auth channel receives, in order; the tests count and inspect them.
     */
    private final List<MethodCall> authCalls = new ArrayList<>();
    /**
     * The code answered with "false"; left empty unless a test sets it to one tab's code.
     */
    private String deniedCode = "";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The token, with its account, is saved before MainActivity is built, so the activity
        // starts logged in.
        TokenStore.saveToken(new Gson().fromJson("{accessToken:{accessToken:'tok-1001'},"
                + "bizAcct:{id:1001,login:'shop01',name:'Shop One'}}", TokenBaseModel.class));
        new RouterInitTask("WMRouterUITask").a(app);
        new TitansInitializer("KNBUITask").a(app);
        // Started before the channel below, which is built on the engine's Dart side.
        DartSide.start();
        // the Dart side answers the permission asks: granted unless the code is the denied one
        new MethodChannel(FlutterRouteManager.getInstance().getFlutterEngine().getDartExecutor().getDartSide(), "mtmb_flutter_auth")
                .setMethodCallHandler((MethodCall call, MethodChannel.Result result) -> {
            authCalls.add(call);
            // The answer is the string "true" or "false", not a boolean.
            result.success(deniedCode.equals(call.argument("code")) ? "false" : "true");
        });
    }

    private static void tap(MainTabLayout tabs, int index) {
        ((View) tabs.getTabAt(index).view).performClick();
        // Idled so work posted after the click, such as the channel answer, runs before the caller
        // checks the tab.
        ShadowLooper.idleMainLooper();
    }

    private static Fragment shown(MainActivity activity) {
        Fragment visible = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A second non-hidden fragment fails the assertion, so the result is the only visible
            // page, or null when all are hidden.
            if (!fragment.isHidden()) {
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    @Test
    public void loggedInStartShowsFourTabsAndEachTapShowsItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabLayout tabs = activity.findViewById(R.id.tl_tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"首页", "消息", "数据中心", "我的"};
        for (int i = 0; i < 4; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_item_text);
            assertEquals(titles[i], title.getText().toString());
        }
        assertTrue(shown(activity) instanceof HomeFragment);

        Class<?>[] pages = {HomeFragment.class, MessageFragment.class, DataCenterFragment.class, MineFragment.class};
        // The order 1, 2, 3, 0 ends back on home, and every tap moves to a tab other than the one
        // shown.
        for (int i : new int[]{1, 2, 3, 0}) {
            tap(tabs, i);
            assertEquals(i, tabs.getSelectedTabPosition());
            assertTrue(pages[i].isInstance(shown(activity)));
        }
        // tabs 1 to 3 ask the auth channel first; home does not
        assertEquals(3, authCalls.size());
        assertEquals("xiaoxi", authCalls.get(0).argument("code"));
        assertEquals("shujuzhongxin", authCalls.get(1).argument("code"));
        assertEquals("wode", authCalls.get(2).argument("code"));

        // the data centre tab is the web container on the data centre page
        WebView web = findWebView(activity.getSupportFragmentManager().getFragments().get(2).getView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://mall.example/datacenter/index.html?"));
    }

    @Test
    public void deniedPermissionKeepsTheCurrentTab() {
        // Set before the activity is built, so the first ask for wode is answered false.
        deniedCode = "wode";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTabLayout tabs = activity.findViewById(R.id.tl_tabs);
        tap(tabs, 3);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void mtfRouteToATabKeySelectsThatTabOnTheRunningHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The mtf_page key dataCenter is expected to select tab 2.
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=dataCenter");
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        // The routed intent goes to the running activity through newIntent instead of building a
        // second one.
        controller.newIntent(routed);
        ShadowLooper.idleMainLooper();
        MainTabLayout tabs = controller.get().findViewById(R.id.tl_tabs);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(shown(controller.get()) instanceof DataCenterFragment);
    }

    @Test
    public void mailCountBroadcastSetsTheMessageBadge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = activity.findViewById(R.id.ll_badge);
        TextView count = activity.findViewById(R.id.tv_badge);
        // The badge starts INVISIBLE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // 120 is above 99, so the badge shows 99+; setPackage limits the broadcast to this app.
        app.sendBroadcast(new Intent("mtf_action_mail_msg_changed").putExtra("data", 120).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", count.getText().toString());

        // A broadcast without the data extra hides the badge again.
        app.sendBroadcast(new Intent("mtf_action_mail_msg_changed").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void startOffersANewerVersionThanTheInstalledOne() {
        new UpgradeTask("DDUpdateAsyncTask").a(app);
        VersionInfo info = new VersionInfo();
        // One above the installed version code, so the published info is newer.
        info.currentVersion = AppEnv.AppVersion.getVersionCode() + 1;
        info.versionname = "1.30.3";
        e.a().publish(info);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(UpgradeDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Publishing null in finally clears the info for later tests, even when the assertion
            // fails.
            e.a().publish(null);
        }
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
