package com.sankuai.meituan.mtmallbiz.account;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.login.EPassportLoginActivity;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.StartApp;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.sankuai.meituan.mtmallbiz.net.MerchantApiRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {
    @Rule
    public final SignInRule signIn = new SignInRule();

    /**
     * Reads the standard message view of an alert dialog, where these error texts appear.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Types the phone, taps the button labelled 获取验证码, waits until the server has recorded a code
     * for that phone, then types the code the rule printed.
     */
    private void requestCode(Activity activity, String phone) throws Exception {
        SignInRule.type(activity, R.id.ep_input_mobile, phone);
        SignInRule.find(activity.getWindow().getDecorView(), "获取验证码").performClick();
        // The code request is asynchronous, so the code only exists once the server has answered
        // it.
        waitFor(() -> signIn.server.sentCode(phone) != null);
        SignInRule.type(activity, R.id.ep_input_smscode, signIn.printedCode(phone));
    }

    @Test
    public void fifthWrongPasswordLocksAccountInADialog() throws Exception {
        signIn.server.addAccount("shop04", "pass1234", "13900000004", "四店");
        // Four wrong passwords go straight through the SDK's API, each answered with error 1001;
        // the fifth, made through the screen, is the one expected to lock the account.
        for (int i = 0; i < 4; i++) {
            assertEquals(1001, signIn.apiError(EPassportBaseApiService.getInstance()
                    .accountLogin(new AccountInfoNew("shop04", "nope", false, 86).createPostMap())));
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInRule.type(login, R.id.pfet_input_account, "shop04");
        SignInRule.type(login, R.id.pfet_input_password, "nope");
        ((CheckBox) login.findViewById(R.id.check_account_agreement)).setChecked(true);
        login.findViewById(R.id.account_login_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("帐号因多次密码错误已被锁定", message(ShadowDialog.getLatestDialog()));
        // The lock message must appear only in the dialog, not as text on the login screen itself.
        assertFalse(SignInRule.shows(login, "帐号因多次密码错误已被锁定"));
        assertFalse(UserCenter2.getInstance().isLoggedIn());
    }

    @Test
    public void codeLoginOfPhoneWithoutAccountSaysAccountNotFound() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        requestCode(login, "13600000006");
        ((CheckBox) login.findViewById(R.id.check_mobile_agreement)).setChecked(true);
        login.findViewById(R.id.mobile_login_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("帐号不存在", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(UserCenter2.getInstance().isLoggedIn());
    }

    @Test
    public void phoneOfTwoAccountsLogsInThePickedOneOnSdkLoginScreen() throws Exception {
        signIn.server.addAccount("shopA", "pass1234", "13500000005", "甲店");
        signIn.server.addAccount("shopB", "pass1234", "13500000005", "乙店");
        // A plain activity starts the SDK login screen, and the intent it started is used to build
        // that screen.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        EPassportSdkManager.startLoginActivity(app);
        Activity login = Robolectric.buildActivity(EPassportLoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        requestCode(login, "13500000005");
        ((CheckBox) login.findViewById(R.id.privacy_view)).setChecked(true);
        login.findViewById(R.id.mobile_login_btn).performClick();
        // Waits for an alert that has a list view, which is the account picker rather than a plain
        // error alert.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog accounts = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, accounts.getListView().getCount());
        // Index 1 is the second of the two entries; the assert below expects it to be shopB.
        shadowOf(accounts.getListView()).performItemClick(1);
        waitFor(() -> UserCenter2.getInstance().isLoggedIn());
        assertEquals("shopB", UserCenter2.getInstance().getLoginName());
    }

    @Test
    public void registeredPhoneOffersLoginInsteadOfSignUp() throws Exception {
        signIn.server.addAccount("shop05", "pass1234", "13400000004", "五店");
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        SignInRule.type(register, R.id.user_register_phone, "13400000004");
        SignInRule.find(register.getWindow().getDecorView(), "获取验证码").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("该手机号已注册，请直接登录", message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StartApp.Screen.follow(register) instanceof LoginActivity);
        assertTrue(register.isFinishing());
    }

    @Test
    public void tokenInItsRefreshWindowIsRenewed() throws Exception {
        signIn.server.addAccount("shop06", "pass1234", "13900000006", "六店");
        String token = signIn.login("shop06", "pass1234");
        TokenBaseModel model = TokenStore.getTokenBaseModel();
        // Rewrites the stored token with the same access and refresh tokens, but with refreshIn of
        // -5, already past its refresh time, and expireIn of 600.
        TokenStore.saveToken(new Gson().fromJson("{accessToken:{accessToken:'" + token + "',refreshToken:'"
                + model.getAccessToken().getRefreshToken() + "',refreshIn:-5,expireIn:600}}", TokenBaseModel.class));
        // getToken still returns the old token at once; renewal happens in the background, so the
        // next line waits for the stored token to change.
        assertEquals(token, EPassportSdkManager.getToken());
        waitFor(() -> !token.equals(TokenStore.getAccessToken()));
        // After renewal the server rejects the old token with a non-zero error and accepts the new
        // one with 0.
        assertNotEquals(0, signIn.apiError(EPassportBaseApiService.getInstance().getBgSources(token)));
        assertEquals(0, signIn.apiError(EPassportBaseApiService.getInstance().getBgSources(EPassportSdkManager.getToken())));
    }
}
