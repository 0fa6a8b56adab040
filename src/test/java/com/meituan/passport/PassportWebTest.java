/*
 * Tests that the app's web containers pass account data correctly between the app and its pages.
 * In one test, the bridge's updateUserInfo call must refresh the cached user that getUserInfo
 * reports. In the other, the retrieve-password screen must load its page with the phone number as
 * a query parameter. open builds the web activity and drains the main looper. call invokes a
 * bridge method and parses the JSON object out of the JavaScript the bridge evaluates in reply.
 */
package com.meituan.passport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.meituan.epassport.manage.network.ManagerApiService;
import com.meituan.passport.retrieve.RetrievePassportActivity;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.mtmallbiz.account.SignInRule;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.container.KNBWebActivity;
import com.sankuai.meituan.mtmallbiz.initial.async.ServiceLoaderTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.TitansInitializer;
import com.sankuai.meituan.mtmallbiz.net.MerchantApiRule;
import com.sankuai.waimai.router.a_2;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static com.sankuai.meituan.mtmallbiz.home.MainActivityTest.findWebView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassportWebTest {
    @Rule
    public final SignInRule signIn = new SignInRule();

    private WebView open(Intent intent) {
        WebView web = findWebView(Robolectric.buildActivity(KNBWebActivity.class, intent).setup().get().getWindow().getDecorView());
        // Draining the main looper runs posted setup work, so the WebView is ready before it is
        // returned.
        ShadowLooper.idleMainLooper();
        return web;
    }

    private static JSONObject call(WebView web, String method) throws Exception {
        ((KNBWebCompat.JsBridge) shadowOf(web).getJavascriptInterface(KNBWebCompat.JS_INTERFACE)).invoke(method, "{}", "cb");
        ShadowLooper.idleMainLooper();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The reply arrives as JavaScript with the JSON object embedded. Cutting from the first
        // '{' to the last '}' keeps only the object, so "x({...})" yields "{...}".
        return new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
    }

    @Test
    public void updateUserInfoFromAPageReloadsTheAccountThePagesRead() throws Exception {
        signIn.server.addAccount("shop01", "pass1234", "13800000001", "Shop One");
        signIn.login("shop01", "pass1234");
        new ServiceLoaderTask("ServiceLoaderTask").a(signIn.app);
        new TitansInitializer("KNBUITask").a(signIn.app);
        // The page address is URL-encoded so its own characters cannot break the query of the
        // outer route URL.
        a_2.a(signIn.app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/web?url=" + Uri.encode("https://shop.example/name"));
        WebView web = open(shadowOf(signIn.app).getNextStartedActivity());

        // the page renames the account on the server, then asks the app to update what it knows
        ManagerApiService.getInstance().modifyName(Collections.singletonMap("name", "Shop Two")).toBlocking().first();
        // Before the update call, the bridge still reports the cached name even though the server
        // already holds the new one.
        assertEquals("Shop One", call(web, "getUserInfo").getString("userName"));
        assertEquals("success", call(web, "meituan.updateUserInfo").getString("status"));
        // The refresh finishes asynchronously, so the test polls the user center until the new
        // name arrives.
        MerchantApiRule.waitFor(() -> "Shop Two".equals(UserCenter2.getInstance().getUser().getName()));
        assertEquals("Shop Two", call(web, "getUserInfo").getString("userName"));
    }

    @Test
    public void retrievePasswordScreenOpensThePageWithThePhoneGiven() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is started from a bare activity, so the intent it records can be captured and
        // replayed.
        RetrievePassportActivity.start(login, "13800000001", null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        WebView web = findWebView(Robolectric.buildActivity(RetrievePassportActivity.class, intent).setup().get().getWindow().getDecorView());
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/user/retrieve-password", loaded.getPath());
        assertEquals("13800000001", loaded.getQueryParameter("phoneNumber"));
        // This call adds no countryCode parameter to the loaded URL.
        assertNull(loaded.getQueryParameter("countryCode"));
    }
}
