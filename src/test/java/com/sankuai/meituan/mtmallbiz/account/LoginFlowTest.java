/*
 * Drives the account screens end to end under Robolectric, against the sign-in server and the
 * merchant API server that SignInRule starts for each test. Each test registers accounts and opens
 * a screen through the app's URI scheme. It then types into the real views and polls for
 * asynchronous results with waitFor. Login state is read back from UserCenter2, and routing is
 * checked through the next activity that Robolectric recorded as started. UserCenter2 and
 * MerchantInfoManager are process-wide singletons, so navigation left over from one test can show
 * up in the next; the web-page test waits out its own routing for this reason.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.LogoutCallback;
import com.meituan.epassport.manage.forgot.view.EPassportFindPasswordActivity;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.mtmallbiz.StartApp;
import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;
import com.sankuai.meituan.mtmallbiz.home.MainActivity;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.TitansInitializer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.sankuai.meituan.mtmallbiz.home.MainActivityTest.findWebView;
import static com.sankuai.meituan.mtmallbiz.net.MerchantApiRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * SignInRule applies its merchant API rule around itself, so both servers are up for the whole
     * test and are stopped after it.
     */
    @Rule
    public final SignInRule signIn = new SignInRule();

    /** Opens an app path through the router, as the app's buttons do. */
    private static Activity open(String path) throws Exception {
        // A bare activity is built only to have a context to start from; the screen under test is
        // whatever StartApp.Screen.follow yields for it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        com.sankuai.waimai.router.a_2.a(home, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/" + path);
        return StartApp.Screen.follow(home);
    }

    @Test
    public void wrongThenRightPasswordLogsInAndRoutesOn() throws Exception {
        // shop01 and pass1234 are the pair typed below; the phone and name values are not checked
        // by this test.
        signIn.server.addAccount("shop01", "pass1234", "13900000001", "小店");
        // Entry status 2 marks the merchant as settled before login, which is what makes the
        // post-login routing end at MainActivity; merchantOfLogin gives the key that merchant()
        // looks the account up by.
        signIn.merchant.server.merchant(signIn.server.merchantOfLogin("shop01")).entryCompleteStatus = 2;
        Activity login = open("login");
        assertTrue(login instanceof LoginActivity);
        assertTrue(SignInRule.shows(login, "密码登录"));

        SignInRule.type(login, R.id.pfet_input_account, "shop01");
        SignInRule.type(login, R.id.pfet_input_password, "wrong99");
        ((CheckBox) login.findViewById(R.id.check_account_agreement)).setChecked(true);
        // The first attempt is a plain click; the retry goes through tap, because a second click
        // within the throttle window would be dropped.
        login.findViewById(R.id.account_login_btn).performClick();
        // waitFor polls until the rejection text appears, and the user must still be logged out
        // afterwards.
        waitFor(() -> SignInRule.shows(login, "帐号或密码错误，还可尝试4次"));
        assertFalse(UserCenter2.getInstance().isLoggedIn());

        SignInRule.type(login, R.id.pfet_input_password, "pass1234");
        SignInRule.tap(login.findViewById(R.id.account_login_btn));
        // Login completes asynchronously, so the test polls before it reads the login name.
        waitFor(() -> UserCenter2.getInstance().isLoggedIn());
        assertEquals("shop01", UserCenter2.getInstance().getLoginName());
        // The one-element array lets the lambda keep the intent it polled: getNextStartedActivity
        // removes each intent it returns, so a second call would give null.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void loginAskedByAWebPageIsAnsweredOnceTheUserHasLoggedIn() throws Exception {
        signIn.server.addAccount("shop04", "pass1234", "13900000004", "四店");
        ActivityStackManager.getInstance().registerLifecycle(signIn.app);
        new TitansInitializer("KNBUITask").a(signIn.app);
        // The page URL is encoded so that its own "://" and path stay inside the single url
        // parameter.
        Activity page = open("web?url=" + Uri.encode("https://shop.example/page"));
        WebView web = findWebView(page.getWindow().getDecorView());
        ((KNBWebCompat.JsBridge) shadowOf(web).getJavascriptInterface(KNBWebCompat.JS_INTERFACE)).invoke("login", "{}", "cb-login");
        // The page's login call over the JS bridge starts the login screen, and nothing has been
        // evaluated back into the web view yet.
        Activity login = StartApp.Screen.follow(page);
        assertTrue(login instanceof LoginActivity);
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        SignInRule.type(login, R.id.pfet_input_account, "shop04");
        SignInRule.type(login, R.id.pfet_input_password, "pass1234");
        ((CheckBox) login.findViewById(R.id.check_account_agreement)).setChecked(true);
        login.findViewById(R.id.account_login_btn).performClick();
        // The answer to the page's login call is evaluated only after the login succeeds, and it
        // carries a success status.
        waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"status\":\"success\""));
        // the login goes on to route by the merchant's entry status; the next test starts after that
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
    }

    @Test
    public void forgotAccountOpensFindPasswordFromThePhoneNumber() throws Exception {
        Activity login = open("login");
        // The forgot link opens a dialog whose forgot-account entry starts the find-password
        // screen. Robolectric only records that start, so the test builds the screen from the
        // recorded intent.
        login.findViewById(R.id.forget_act_and_pwd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forgot_account).performClick();
        Activity find = Robolectric.buildActivity(EPassportFindPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(SignInRule.shows(find, "验证手机号"));
        assertTrue(SignInRule.shows(find, "选择账号"));
    }

    @Test
    public void signUpCreatesAccountThatLogsInWithPrintedCode() throws Exception {
        Activity register = open("register");
        assertTrue(register instanceof RegisterActivity);
        SignInRule.type(register, R.id.user_register_phone, "13700000007");
        SignInRule.find(register.getWindow().getDecorView(), "获取验证码").performClick();
        // The registration code is read from the server's record of codes it sent, once that
        // record exists.
        waitFor(() -> signIn.server.sentCode("13700000007") != null);
        SignInRule.type(register, R.id.user_register_captcha, signIn.server.sentCode("13700000007"));
        ((CheckBox) register.findViewById(R.id.cb_privacy_check)).setChecked(true);
        register.findViewById(R.id.user_register_button_submit).performClick();
        waitFor(() -> UserCenter2.getInstance().isLoggedIn());
        // A sign-up by phone logs in under "m" plus the number, e.g. 13700000007 gives
        // m13700000007.
        assertEquals("m13700000007", UserCenter2.getInstance().getLoginName());
        // The status is set after sign-up, so the mobile login below has to read it from the
        // server at that time.
        signIn.merchant.server.merchant(signIn.server.merchantOfLogin("m13700000007")).entryCompleteStatus = 2;

        // clearUser logs out locally, so the SMS login starts from a logged-out state and the
        // isLoggedIn wait below cannot pass early.
        UserCenter2.getInstance().clearUser();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone is typed with spaces, and the login must still land on the account registered
        // as 13700000007.
        SignInRule.type(login, R.id.ep_input_mobile, "137 0000 0007");
        SignInRule.find(login.getWindow().getDecorView(), "获取验证码").performClick();
        // The code is read only after this text appears, so the code request has been answered
        // before its printed code is looked up.
        waitFor(() -> SignInRule.shows(login, "60s后重新获取"));
        // This time the code comes from the server's captured standard output rather than from its
        // record.
        SignInRule.type(login, R.id.ep_input_smscode, signIn.printedCode("13700000007"));
        ((CheckBox) login.findViewById(R.id.check_mobile_agreement)).setChecked(true);
        login.findViewById(R.id.mobile_login_btn).performClick();
        waitFor(() -> UserCenter2.getInstance().isLoggedIn());
        assertEquals("m13700000007", UserCenter2.getInstance().getLoginName());
        // the merchant, settled since the sign-up, is read as settled (the app asks one entry status at a time)
        waitFor(() -> MerchantInfoManager.getInstance().isEntryComplete());
    }

    @Test
    public void logoutClearsTokenAndRoutesToGuidePage() throws Exception {
        signIn.server.addAccount("shop03", "pass1234", "13900000003", "三店");
        // login stores the token as the app's login without any screen, so logout is tested on its
        // own; the raw token is kept to query the server afterwards.
        String token = signIn.login("shop03", "pass1234");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] done = new boolean[1];
        UserCenter2.getInstance().logout(activity, new LogoutCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            // A failed logout never sets the flag, so the wait below cannot end on it.
            @Override
            public void onFailure(String message) {
            }
        });
        waitFor(() -> done[0]);
        assertFalse(UserCenter2.getInstance().isLoggedIn());
        // Logout starts a URI containing guide_index, the guide page.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("guide_index"));
        // Sending the old token again gets error 1011 from the server, so logout invalidated the
        // token on the server and not only on the device.
        assertEquals(1011, signIn.apiError(EPassportBaseApiService.getInstance().getBgSources(token)));
    }
}
