/*
 * Robolectric tests for the account-management screens, driven against the server held by
 * SignInRule. The screens cover changing and resetting a password, binding or replacing a phone,
 * renaming, adding an account, kicking devices and the weak-password page. Most tests seed an
 * account, log in through the rule, fill and tap the screen, and wait for it to finish. They then
 * check the outcome through direct API calls, such as the masked phone or an error code from
 * signIn.apiError, or through EPassportSdkManager state. The static helpers type, text, phoneOf
 * and login are shared with FindAccountTest.
 */
package com.meituan.epassport.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.FragmentDialogHelper;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.manage.addaccount.EPassportAddAccountActivity;
import com.meituan.epassport.manage.bindphone.EPassportBindPhoneActivity;
import com.meituan.epassport.manage.device.view.EPassportDeviceLogAcitvity;
import com.meituan.epassport.manage.device.view.EPassportDeviceManageAcitvity;
import com.meituan.epassport.manage.loginbind.EPassportLoginBindPhoneActivity;
import com.meituan.epassport.manage.modifyaccount.EPassportModifyAccountActivity;
import com.meituan.epassport.manage.modifyname.EPassportModifyNameActivity;
import com.meituan.epassport.manage.modifypassword.EPassportModifyPasswordActivity;
import com.meituan.epassport.manage.modifypassword.forgot.EPassportModifyForgotPasswordActivity;
import com.meituan.epassport.manage.network.ManagerApiService;
import com.sankuai.meituan.mtmallbiz.account.LoginActivity;
import com.sankuai.meituan.mtmallbiz.account.SignInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static com.sankuai.meituan.mtmallbiz.net.MerchantApiRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageScreensTest {
    @Rule
    public final SignInRule signIn = new SignInRule();

    static void type(Activity screen, int id, String text) {
        SignInRule.type(screen, id, text);
    }

    /**
     * Searches the activity window's whole view tree for the text. Callers compare the result with
     * null, so a missing text yields null.
     */
    static View text(Activity screen, String text) {
        return SignInRule.find(screen.getWindow().getDecorView(), text);
    }

    /** The masked phone the sign-in service keeps for the login. */
    static String phoneOf(String login) {
        // toBlocking().first() waits for the first response of the mask-mobile request, so callers
        // get the current server value synchronously.
        return ManagerApiService.getInstance().findPasswordGetMaskMobile(login(login)).toBlocking().first().getData().getMaskMobile();
    }

    /**
     * Builds a fresh one-entry map for each request, keyed "login", which is the parameter shape
     * the find-password API calls here take.
     */
    static Map<String, String> login(String login) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        return params;
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        signIn.server.addAccount("shop21", "pass1234", "13900000021", "二一店");
        signIn.login("shop21", "pass1234");
        Activity screen = Robolectric.buildActivity(EPassportModifyPasswordActivity.class).setup().get();
        type(screen, R.id.origin_pwd, "wrong123");
        type(screen, R.id.new_pwd, "newpass99");
        screen.findViewById(R.id.complete_button).performClick();
        waitFor(() -> SignInRule.shows(screen, "原密码错误"));

        type(screen, R.id.origin_pwd, "pass1234");
        SignInRule.tap(screen.findViewById(R.id.complete_button));
        // The activity finishing is the only sign of success that the test waits on.
        waitFor(screen::isFinishing);
        // After the change the old password is refused at login, with error code 1001 asserted
        // here. The new password then signs in.
        assertEquals(1001, signIn.apiError(EPassportBaseApiService.getInstance().accountLogin(
                new AccountInfoNew("shop21", "pass1234", false, 86).createPostMap())));
        signIn.login("shop21", "newpass99");
    }

    @Test
    public void forgottenOldPasswordIsResetByCodeToBoundPhone() throws Exception {
        signIn.server.addAccount("shop22", "pass1234", "13900000022", "二二店");
        signIn.login("shop22", "pass1234");
        Activity change = Robolectric.buildActivity(EPassportModifyPasswordActivity.class).setup().get();
        SignInRule.tap(change.findViewById(R.id.forgot_old_password));
        Intent next = shadowOf(change).getNextStartedActivity();
        // The target activity is built from the class named in the recorded intent, so the test
        // follows whatever screen the link actually starts.
        Activity forgot = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        confirmCodeSentToBoundPhone(forgot, "13900000022", "139****0022");
        type(forgot, R.id.new_password_ict, "again777");
        type(forgot, R.id.confirm_password_ict, "again777");
        forgot.findViewById(R.id.commit_btn).performClick();
        waitFor(forgot::isFinishing);
        signIn.login("shop22", "again777");
    }

    /** On the forgot-password screen: asks for a code to the bound phone and enters it, up to the new-password step. */
    private void confirmCodeSentToBoundPhone(Activity forgot, String phone, String masked) throws Exception {
        // The screen first shows the bound phone with its country code and masked middle, for
        // example "+86 139****0022".
        waitFor(() -> SignInRule.shows(forgot, "+86 " + masked));
        text(forgot, "获取验证码").performClick();
        waitFor(() -> signIn.server.sentCode(phone) != null);
        type(forgot, R.id.ep_input_smscode, signIn.server.sentCode(phone));
        forgot.findViewById(R.id.commit_btn).performClick();
        // The confirm-password field exists only on the new-password step, so its presence marks
        // that the code was accepted.
        waitFor(() -> forgot.findViewById(R.id.confirm_password_ict) != null);
    }

    @Test
    public void forgotPasswordFlowKeepsItsStepWhenRecreated() throws Exception {
        signIn.server.addAccount("shop33", "pass1234", "13900000033", "三三店");
        signIn.login("shop33", "pass1234");
        // newIntent is called with null for both extra arguments, so the screen works out the
        // bound phone from the logged-in account.
        ActivityController<EPassportModifyForgotPasswordActivity> controller = Robolectric.buildActivity(
                EPassportModifyForgotPasswordActivity.class, EPassportModifyForgotPasswordActivity.newIntent(
                        RuntimeEnvironment.application, null, null)).setup();
        confirmCodeSentToBoundPhone(controller.get(), "13900000033", "139****0033");

        // Recreating mimics a configuration change. Exactly one fragment must remain, so the saved
        // step is restored rather than added a second time, and the new-password fields must still
        // be present.
        Activity recreated = controller.recreate().get();
        assertEquals(1, ((FragmentActivity) recreated).getSupportFragmentManager().getFragments().size());
        assertTrue(recreated.findViewById(R.id.confirm_password_ict) != null);
    }

    @Test
    public void phoneOfAnotherAccountIsBoundAfterConfirming() throws Exception {
        // shop23 has no phone, and the phone it binds belongs to shop24, so the screen asks for
        // confirmation before taking it over.
        signIn.server.addAccount("shop23", "pass1234", null, "二三店");
        signIn.server.addAccount("shop24", "pass1234", "13900000024", "二四店");
        signIn.login("shop23", "pass1234");
        Activity screen = Robolectric.buildActivity(EPassportBindPhoneActivity.class).setup().get();
        type(screen, R.id.phoneEt, "13900000024");
        text(screen, "获取验证码").performClick();
        waitFor(() -> signIn.server.sentCode("13900000024") != null);
        type(screen, R.id.smsCodeEt, signIn.server.sentCode("13900000024"));
        screen.findViewById(R.id.bindBut).performClick();
        // The confirmation is a DialogFragment added under the tag "dialog". It is polled for,
        // then its dialog's window is searched for the confirm button.
        waitFor(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("dialog");
        SignInRule.find(confirm.getDialog().getWindow().getDecorView(), "绑定到当前账号").performClick();
        waitFor(screen::isFinishing);
        assertEquals("139****0024", phoneOf("shop23"));
        // shop24's mask lookup now fails with error code 1008, which shows that the phone moved
        // from shop24 to shop23.
        assertEquals(1008, signIn.apiError(ManagerApiService.getInstance().findPasswordGetMaskMobile(login("shop24"))));
    }

    @Test
    public void boundPhoneIsReplacedAfterCodeToOldPhone() throws Exception {
        signIn.server.addAccount("shop25", "pass1234", "13900000025", "二五店");
        signIn.login("shop25", "pass1234");
        // These extras open the screen in replace mode. It first asks for a code sent to the
        // already-bound phone 13900000025.
        Intent intent = new Intent().putExtra("current_account_already_binded", true)
                .putExtra("inter_code", 86).putExtra("phone_num", "13900000025");
        Activity screen = Robolectric.buildActivity(EPassportBindPhoneActivity.class, intent).setup().get();
        text(screen, "获取验证码").performClick();
        waitFor(() -> signIn.server.sentCode("13900000025") != null);
        type(screen, R.id.oldSmsCodeEt, signIn.server.sentCode("13900000025"));
        screen.findViewById(R.id.bindBut).performClick();
        // The new-phone field is waited on with isShown rather than presence, so the wait ends
        // once the field becomes visible after the old-phone step.
        waitFor(() -> screen.findViewById(R.id.phoneEt).isShown());
        type(screen, R.id.phoneEt, "13900000026");
        text(screen, "获取验证码").performClick();
        waitFor(() -> signIn.server.sentCode("13900000026") != null);
        type(screen, R.id.smsCodeEt, signIn.server.sentCode("13900000026"));
        SignInRule.tap(screen.findViewById(R.id.bindBut));
        waitFor(screen::isFinishing);
        assertEquals("139****0026", phoneOf("shop25"));
    }

    @Test
    public void loginWithoutPhoneOpensBindPromptThatBindsIt() throws Exception {
        // The account is created with a null phone, so logging in must route to the bind prompt
        // instead of finishing normally.
        signIn.server.addAccount("shop27", "pass1234", null, "二七店");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInRule.type(login, com.sankuai.meituan.mtmallbiz.R.id.pfet_input_account, "shop27");
        SignInRule.type(login, com.sankuai.meituan.mtmallbiz.R.id.pfet_input_password, "pass1234");
        ((CheckBox) login.findViewById(com.sankuai.meituan.mtmallbiz.R.id.check_account_agreement)).setChecked(true);
        login.findViewById(com.sankuai.meituan.mtmallbiz.R.id.account_login_btn).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // The started activity is checked by class name before the prompt screen is built from the
        // same intent.
        assertEquals("com.meituan.epassport.manage.loginbind.EPassportLoginBindPhoneActivity", next[0].getComponent().getClassName());

        Activity prompt = Robolectric.buildActivity(EPassportLoginBindPhoneActivity.class, next[0]).setup().get();
        assertTrue(SignInRule.shows(prompt, "您的账号 shop27 未绑定手机号，存在风险，绑定后可使用手机号登录"));
        type(prompt, R.id.phoneEt, "13900000027");
        prompt.findViewById(R.id.smsCodeTtv).performClick();
        waitFor(() -> signIn.server.sentCode("13900000027") != null);
        type(prompt, R.id.codeEt, signIn.server.sentCode("13900000027"));
        prompt.findViewById(R.id.bindBut).performClick();
        waitFor(prompt::isFinishing);
        // The prompt reports RESULT_OK to its caller once the phone is bound.
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        assertEquals("139****0027", phoneOf("shop27"));
    }

    @Test
    public void loginNameAndContactNameAreChanged() throws Exception {
        signIn.server.addAccount("shop28", "pass1234", "13900000028", "二八店");
        signIn.login("shop28", "pass1234");
        Activity account = Robolectric.buildActivity(EPassportModifyAccountActivity.class).setup().get();
        // The old login is masked to its first and last characters: "shop28" becomes s + *** + 8.
        waitFor(() -> SignInRule.shows(account, "原账号：s***8"));
        type(account, R.id.user_account, "shop_28_new");
        account.findViewById(R.id.complete_button).performClick();
        waitFor(account::isFinishing);
        // After the rename the SDK's current login is the new name, and that name can sign in with
        // the same password.
        assertEquals("shop_28_new", EPassportSdkManager.getLogin());
        signIn.login("shop_28_new", "pass1234");

        Activity name = Robolectric.buildActivity(EPassportModifyNameActivity.class).setup().get();
        type(name, R.id.ep_name_edit, "王老板");
        name.findViewById(R.id.new_name_complete_button).performClick();
        waitFor(name::isFinishing);
        assertEquals("王老板", EPassportSdkManager.getContact());
    }

    @Test
    public void secondAccountIsAddedAndBecomesCurrent() throws Exception {
        signIn.server.addAccount("shop29", "pass1234", "13900000029", "二九店");
        signIn.server.addAccount("shop30", "pass1234", "13900000030", "三零店");
        signIn.login("shop29", "pass1234");
        Activity screen = Robolectric.buildActivity(EPassportAddAccountActivity.class).setup().get();
        type(screen, R.id.pfet_input_account, "shop30");
        type(screen, R.id.pfet_input_password, "pass1234");
        screen.findViewById(R.id.account_login_btn).performClick();
        waitFor(screen::isFinishing);
        assertEquals("shop30", EPassportSdkManager.getLogin());
        // The added account becomes current, and the SDK then holds both accounts.
        assertEquals(2, EPassportSdkManager.getAllAccounts().size());
    }

    @Test
    public void otherDeviceIsKickedAndLoginsAreLogged() throws Exception {
        signIn.server.addAccount("shop31", "pass1234", "13900000031", "三一店");
        // The value returned by the first login is kept so the test can later make a request as
        // that first, kicked session.
        String other = signIn.login("shop31", "pass1234");
        signIn.login("shop31", "pass1234");
        Activity devices = Robolectric.buildActivity(EPassportDeviceManageAcitvity.class).setup().get();
        waitFor(() -> SignInRule.shows(devices, "当前在线设备（2）"));
        text(devices, "下线").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> SignInRule.shows(devices, "当前在线设备（1）"));
        // After the kick, a request made with the first session's value fails with error code
        // 1011.
        assertEquals(1011, signIn.apiError(EPassportBaseApiService.getInstance().getBgSources(other)));

        Activity log = Robolectric.buildActivity(EPassportDeviceLogAcitvity.class).setup().get();
        RecyclerView list = log.findViewById(R.id.device_recyclerview);
        // One log entry is expected for each of the two logins made above.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(SignInRule.shows(log, "今天"));
    }

    @Test
    public void weakPasswordPageReplacesPassword() throws Exception {
        signIn.server.addAccount("shop32", "pass1234", "13900000032", "三二店");
        signIn.login("shop32", "pass1234");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] changed = new boolean[1];
        // The fragment is shown inside a bare FragmentActivity. Its result callback sets the flag
        // that the test later waits on.
        FragmentDialogHelper.show(host.getSupportFragmentManager(), WeakPasswordFragment.class,
                token -> changed[0] = true, null);
        // The helper adds the fragment under its simple class name, so it is looked up by that
        // tag.
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("WeakPasswordFragment") != null);
        View page = host.getSupportFragmentManager().findFragmentByTag("WeakPasswordFragment").getView();
        ((EditText) page.findViewById(R.id.origin_pwd)).setText("pass1234");
        ((EditText) page.findViewById(R.id.new_pwd)).setText("strong88");
        page.findViewById(R.id.complete_button).performClick();
        waitFor(() -> changed[0]);
        signIn.login("shop32", "strong88");
    }
}
