/*
 * Tests the web screens opened through the app's web routes and the JS bridge their pages call.
 * Setup stores a logged-in token for user 1001 and registers the activity stack. Each test routes
 * a URI, builds the started screen from the recorded intent and finds its WebView. Bridge calls go
 * through the WebView's JavaScript interface, and each answer is read from the last evaluated
 * script, so a call only sees its own answer when nothing else was evaluated after it.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.home.MainActivity;
import com.sankuai.meituan.mtmallbiz.net.MerchantApiRule;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.ExitConfirmDialogActivity;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.KNBReceiver;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.TitansInitializer;
import com.sankuai.waimai.router.a_2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.sankuai.meituan.mtmallbiz.home.MainActivityTest.findWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KNBWebActivityTest {
    /**
     * The page carries its own query, so the tests can check that it survives next to the
     * parameters the app adds.
     */
    private static final String PAGE = "https://shop.example/page?a=1";
    @Rule
    public final MerchantApiRule api = new MerchantApiRule();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MerchantInfoManager.getInstance().clearCache();
        ActivityStackManager.getInstance().registerLifecycle(app);
        // Gson reads this lenient JSON, with unquoted keys and single quotes, into the token
        // model: token tok-1001, user 1001 "Shop One", and a password-change flag that getUserInfo
        // reports as 1.
        TokenStore.saveToken(new Gson().fromJson("{accessToken:{accessToken:'tok-1001'},"
                + "bizAcct:{id:1001,login:'shop01',name:'Shop One'},needChange:{needChangePassword:true}}",
                TokenBaseModel.class));
        new RouterInitTask("WMRouterUITask").a(app);
        new TitansInitializer("KNBUITask").a(app);
    }

    private WebView open(String path) throws Exception {
        // The page URL is encoded so its ?a=1 stays inside the url parameter.
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/" + path + "?url=" + Uri.encode(PAGE));
        Intent intent = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends KNBWebActivity> screen = (Class<? extends KNBWebActivity>) Class.forName(intent.getComponent().getClassName());
        WebView web = findWebView(Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView());
        // Idling lets the posted page load run before the loaded URL is read.
        ShadowLooper.idleMainLooper();
        return web;
    }

    /** What the page does: a bridge call, and the answer it gets back as window.KNBJsBridgeCallback(json). */
    private static JSONObject call(WebView web, String method, String args) throws Exception {
        ((KNBWebCompat.JsBridge) shadowOf(web).getJavascriptInterface(KNBWebCompat.JS_INTERFACE)).invoke(method, args, "cb-" + method);
        // The callback id is "cb-" plus the method, e.g. cb-getUserInfo. The JSON is cut from the
        // first "{" to the last "}" of the evaluated script, which drops the callback wrapper
        // around it.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
    }

    @Test
    public void webRouteOpensTheWebScreenOnThatUrlWithTheCommonParams() throws Exception {
        // The web route keeps the page's host, path and a=1, and adds token and os parameters.
        Uri loaded = Uri.parse(shadowOf(open("web")).getLastLoadedUrl());
        assertEquals("shop.example", loaded.getHost());
        assertEquals("/page", loaded.getPath());
        assertEquals("1", loaded.getQueryParameter("a"));
        assertEquals("tok-1001", loaded.getQueryParameter("token"));
        assertEquals("Android", loaded.getQueryParameter("os"));
    }

    @Test
    public void externalWebRouteLoadsTheUrlAsGiven() throws Exception {
        // The external route loads the URL exactly as given, with nothing added.
        assertEquals(PAGE, shadowOf(open("externalWeb")).getLastLoadedUrl());
    }

    @Test
    public void getUserInfoFromThePageAnswersWithTheLoggedInUser() throws Exception {
        JSONObject answer = call(open("web"), "getUserInfo", "{}");
        assertEquals("success", answer.getString("status"));
        assertEquals("cb-getUserInfo", answer.getString("callbackId"));
        assertEquals("1001", answer.getString("userId"));
        assertEquals("tok-1001", answer.getString("token"));
        assertEquals("Shop One", answer.getString("userName"));
        assertEquals(1, answer.getInt("needChangePassword"));
    }

    @Test
    public void bridgeAnswersFailuresTheWayThePerformerGivesThem() throws Exception {
        WebView web = open("web");
        // logged in already: login is refused
        assertEquals("HAS_LOGGED_IN", call(web, "login", "{}").getString("errorMsg"));
        // not a method of the app or the container
        assertEquals("fail", call(web, "noSuchMethod", "{}").getString("status"));
    }

    private Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        MerchantApiRule.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void settlePageClosePageAsksToConfirmAndGoMainOpensTheHomeOnceComplete() throws Exception {
        WebView web = open("web");
        // Before the merchant is settled, go_main opens another KNBWebActivity rather than the
        // home screen, and the entry stays incomplete.
        call(web, "sendBroadcast", "{\"action\":\"go_main\"}");
        assertEquals(KNBWebActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(MerchantInfoManager.getInstance().isEntryComplete());

        // close_page answers the page with success and starts the exit confirmation screen.
        assertEquals("success", call(web, "sendBroadcast", "{\"action\":\"close_page\"}").getString("status"));
        assertEquals(ExitConfirmDialogActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The status is changed on the server and the cache is cleared, so the next go_main reads
        // the new status.
        api.server.merchant("tok-1001").entryCompleteStatus = 2;
        MerchantInfoManager.getInstance().clearCache();
        call(web, "sendBroadcast", "{\"action\":\"go_main\"}");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(MerchantInfoManager.getInstance().isEntryComplete());
    }

    @Test
    public void recreatedWebScreenKeepsItsPage() throws Exception {
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/web?url=" + Uri.encode(PAGE));
        ActivityController<KNBWebActivity> screen =
                Robolectric.buildActivity(KNBWebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // recreate destroys the screen and builds it again, and the rebuilt screen must not finish
        // itself.
        screen.recreate();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void closePageWithNoScreenResumedStillAsksToConfirm() throws Exception {
        // The receiver is called directly with no web screen open, and it must still start the
        // confirmation screen, which Robolectric records on the application.
        new KNBReceiver().onReceive(app, new Intent("close_page"));
        assertEquals(ExitConfirmDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
