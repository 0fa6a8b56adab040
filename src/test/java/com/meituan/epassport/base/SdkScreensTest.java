/*
 * Robolectric tests that drive the login, sign-up, account-choice and sub-account screens against
 * the server held by SignInRule, then check the login name, token or fields that result. Each test
 * adds accounts to signIn.server, types into views, clicks buttons and then waits with waitFor
 * until the screen finishes or shows the expected text. A code can be read through
 * signIn.printedCode only after it has been requested, so typeCodeSentTo clicks the code button
 * and waits before it reads.
 */
package com.meituan.epassport.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.loginandsignup.EPassportLoginOrSignUpActivity;
import com.meituan.epassport.subaccount.modifysubaccount.EPassportModifySubAccountActivity;
import com.meituan.epassport.subaccount.registersubaccount.EPassportRegisterSubAccountActivity;
import com.sankuai.meituan.mtmallbiz.account.SignInRule;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.sankuai.meituan.mtmallbiz.net.MerchantApiRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh rule. The tests add
     * accounts to its server and read sent codes through it.
     */
    @Rule
    public final SignInRule signIn = new SignInRule();

    /** Types the phone, asks for a code and types the code that the stand-in sent to it. */
    private void typeCodeSentTo(Activity screen, String phone) throws Exception {
        SignInRule.type(screen, R.id.ep_input_mobile, phone);
        SignInRule.find(screen.getWindow().getDecorView(), "获取验证码").performClick();
        // The countdown label appearing is taken as the sign that the code request went through,
        // so a code is there to read.
        waitFor(() -> SignInRule.shows(screen, "60s后重新获取"));
        SignInRule.type(screen, R.id.ep_input_smscode, signIn.printedCode(phone));
    }

    @Test
    public void codeOfNewPhoneSignsUpOnLoginOrSignUpScreen() throws Exception {
        Activity screen = Robolectric.buildActivity(EPassportLoginOrSignUpActivity.class).setup().get();
        // No account has this number, so the code login signs up a new one. Its login name is the
        // number with m in front.
        typeCodeSentTo(screen, "13300000003");
        screen.findViewById(R.id.mobile_login_btn).performClick();
        waitFor(screen::isFinishing);
        assertEquals("m13300000003", UserCenter2.getInstance().getLoginName());
    }

    @Test
    public void codeFetchedForAnotherNumberAfterATryLogsIn() throws Exception {
        signIn.server.addAccount("shop05", "pass1234", "13900000005", "五店");
        Activity screen = Robolectric.buildActivity(EPassportLoginOrSignUpActivity.class).setup().get();
        // A first try with a number that has no account and a code that was never sent. The login
        // with a fetched code afterwards must still succeed.
        SignInRule.type(screen, R.id.ep_input_mobile, "13900000004");
        SignInRule.type(screen, R.id.ep_input_smscode, "1234");
        screen.findViewById(R.id.mobile_login_btn).performClick();
        typeCodeSentTo(screen, "13900000005");
        Thread.sleep(1100);
        screen.findViewById(R.id.mobile_login_btn).performClick();
        waitFor(screen::isFinishing);
        assertEquals("shop05", UserCenter2.getInstance().getLoginName());
    }

    @Test
    public void phoneOfTwoAccountsLogsInWithTheOnePickedInTheRecreatedChoice() throws Exception {
        // Two accounts share one number, so the code login opens an AlertDialog that asks which
        // one to use.
        signIn.server.addAccount("shop13", "pass1234", "13900000013", "十三店");
        signIn.server.addAccount("shop14", "pass1234", "13900000013", "十四店");
        ActivityController<EPassportLoginOrSignUpActivity> controller =
                Robolectric.buildActivity(EPassportLoginOrSignUpActivity.class).setup();
        Activity screen = controller.get();
        typeCodeSentTo(screen, "13900000013");
        screen.findViewById(R.id.mobile_login_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Recreating the activity checks that the choice dialog comes back listing both accounts.
        // The item at index 1 is the second one added.
        controller.recreate();
        ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("十四店 (shop14)", choice.getItemAtPosition(1));
        shadowOf(choice).performItemClick(1);
        waitFor(controller.get()::isFinishing);
        assertEquals("shop14", UserCenter2.getInstance().getLoginName());
    }

    @Test
    public void switchedAccountKeepsTheExpiryOfItsToken() throws Exception {
        signIn.server.addAccount("shop11", "pass1234", "13900000011", "十一店");
        signIn.server.addAccount("shop12", "pass1234", "13900000012", "十二店");
        signIn.login("shop11", "pass1234");
        // The refresh end time of shop11's token, read while shop11 is logged in.
        long end = TokenStore.getRefreshEndTime();
        signIn.login("shop12", "pass1234");
        // Lets more than a second pass before switching back, so the end time after the switch
        // must be the stored one and not a newly computed one.
        Thread.sleep(1100);
        EPassportSdkManager.switchUser(TokenStore.getUser("shop11"));
        assertEquals(end, TokenStore.getRefreshEndTime());
    }

    @Test
    public void subAccountIsCreatedThenModified() throws Exception {
        signIn.server.addAccount("boss", "pass1234", "13900000009", "总店");
        signIn.login("boss", "pass1234");
        Activity create = createSubAccount("clerk_01", "13900000010");
        waitFor(create::isFinishing);

        // The modify screen takes the sub-account's id from the subAcc_Id extra. The test relies
        // on clerk_01 having id 10002.
        Intent intent = new Intent().putExtra("subAcc_Id", "10002");
        Activity modify = Robolectric.buildActivity(EPassportModifySubAccountActivity.class, intent).setup().get();
        // Waits until the screen has loaded the account and filled in its login name.
        waitFor(() -> "clerk_01".contentEquals(((EditText) modify.findViewById(R.id.login_et)).getText()));
        SignInRule.type(modify, R.id.nickname_et, "收银员");
        modify.findViewById(R.id.modify_btn).performClick();
        waitFor(modify::isFinishing);
        // A fresh modify screen reads the account again, so the new nickname showing proves the
        // change was stored.
        Activity again = Robolectric.buildActivity(EPassportModifySubAccountActivity.class, intent).setup().get();
        waitFor(() -> "收银员".contentEquals(((EditText) again.findViewById(R.id.nickname_et)).getText()));
    }

    @Test
    public void requestRefusedForAnExpiredTokenIsSentAgainWithARenewedOne() throws Exception {
        signIn.server.addAccount("shop07", "pass1234", "13900000007", "七店");
        // The sleep below outlasts these token times, so the token from login has expired by the
        // sub-account request. Going by the test's name, the request is refused and sent again
        // with a renewed token.
        signIn.server.setTokenTimes(1, 1);
        String token = signIn.login("shop07", "pass1234");
        Thread.sleep(1100);
        Activity create = createSubAccount("clerk_07", "13900000070");
        waitFor(create::isFinishing);
        // A different access token in the store shows that the renewal took place.
        assertNotEquals(token, TokenStore.getAccessToken());
    }

    /** Fills in the new sub-account's form and sends it. */
    private static Activity createSubAccount(String login, String phone) {
        Activity create = Robolectric.buildActivity(EPassportRegisterSubAccountActivity.class).setup().get();
        SignInRule.type(create, R.id.login_et, login);
        SignInRule.type(create, R.id.password_et, "abc12345");
        SignInRule.type(create, R.id.confirm_password_et, "abc12345");
        SignInRule.type(create, R.id.mobile_et, phone);
        SignInRule.type(create, R.id.nickname_et, "店员");
        // Checks that the screen accepts the filled form before the click, so a rejected form
        // fails here rather than as a timeout in waitFor.
        assertTrue(create.findViewById(R.id.register_btn).isEnabled());
        create.findViewById(R.id.register_btn).performClick();
        return create;
    }
}
