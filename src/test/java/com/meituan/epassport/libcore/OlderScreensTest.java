/*
 * Robolectric tests of the older login screens and dialogs against the server held by SignInRule:
 * QR scan login, voice-code login, the account chooser and the delivery-account check. Most tests
 * host a dialog fragment in a bare FragmentActivity, get its view through shown, fill in and click
 * views, then wait with waitFor on a toast, a finished activity or a callback result. The scan
 * tests share code and uuid. scanNewCodeLoggedIn sets both, and the assertions read the server's
 * record for that uuid.
 */
package com.meituan.epassport.libcore;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.DecodeResult;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.component.voice.YodaVoiceFragment;
import com.meituan.epassport.core.basis.FragmentResultCallback;
import com.meituan.epassport.core.controller.extra.LoginModeUtils;
import com.meituan.epassport.libcore.modules.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.libcore.modules.loginbyscan.EPassportScanConfirmLoginActivity;
import com.meituan.epassport.libcore.modules.loginbyscan.EPassportScanQRActivity;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.modules.voice.EPassportVoiceLoginFragment;
import com.meituan.epassport.libcore.modules.waimaiverify.EPassportWaiMaiVerifyFragment;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.retrofit.NewApiRequests;
import com.meituan.epassport.network.model.BizApiResponse;
import com.sankuai.meituan.mtmallbiz.account.SignInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.sankuai.meituan.mtmallbiz.net.MerchantApiRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older EPassport screens against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    @Rule
    public final SignInRule signIn = new SignInRule();
    /**
     * The QR payload from the server's scanLogins, set by scanNewCodeLoggedIn. The first test
     * scans it a second time.
     */
    private String code;
    /**
     * The uuid field of that payload, which is the key for reading the session's state from the
     * server.
     */
    private String uuid;

    @Test
    public void scannedCodeConfirmedLogsTheOtherDeviceIn() throws Exception {
        // Reaches the confirm screen with boss logged in.
        EPassportScanConfirmLoginActivity confirm = scanNewCodeLoggedIn();
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitFor(confirm::isFinishing);
        // The server's record shows the other device's session as confirmed and carrying boss's
        // login.
        JsonObject status = signIn.server.scanLogins.status(uuid);
        assertEquals("CONFIRMED", status.get("state").getAsString());
        assertEquals("boss", status.getAsJsonObject("login").getAsJsonObject("bizAcct").get("login").getAsString());

        // Scanning the same code again is refused with a toast, and the scanner does not finish.
        EPassportScanQRActivity again = scan(code);
        waitFor(() -> "二维码已失效，请刷新后重新扫描".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void cancelledScanGivesTheOtherDeviceNoLogin() throws Exception {
        EPassportScanConfirmLoginActivity confirm = scanNewCodeLoggedIn();
        confirm.findViewById(R.id.cancel_btn).performClick();
        waitFor(confirm::isFinishing);
        assertEquals("CANCELLED", signIn.server.scanLogins.status(uuid).get("state").getAsString());
        // A cancelled session holds no login object.
        assertNull(signIn.server.scanLogins.status(uuid).get("login"));
    }

    @Test
    public void voiceCodeLogsIn() throws Exception {
        signIn.server.addAccount("shop", "pass1234", "13700000001", "门店");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog is shown under the tag "voice", which is how shown finds it.
        new EPassportVoiceLoginFragment().show(host.getSupportFragmentManager(), "voice");
        View dialog = shown(host, "voice");
        requestVoiceCode(dialog, "13700000001");
        // Typing the code only after the toast makes sure printedCode has a code to return.
        waitFor(() -> "语音验证码已发送，请注意接听来电".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) dialog.findViewById(R.id.sms_code)).setText(signIn.printedCode("13700000001"));
        dialog.findViewById(R.id.mobile_controller_btn).performClick();
        // The host finishing marks a successful login, after which the SDK reports shop as logged
        // in.
        waitFor(host::isFinishing);
        assertEquals("shop", EPassportSdkManager.getLogin());
    }

    @Test
    public void voiceVerifyDialogHandsTheLoginToItsOwner() throws Exception {
        signIn.server.addAccount("shop", "pass1234", "13700000001", "门店");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Owner plays the screen that opens the dialog. It keeps what the dialog passes to
        // onPostSuccess.
        Owner owner = new Owner(host.getSupportFragmentManager());
        YodaVoiceFragment.showVerifyFragment(owner, null);
        View dialog = shown(host, YodaVoiceFragment.class.getSimpleName());
        requestVoiceCode(dialog, "13700000001");
        // Here the server's sentCode, not a toast, shows that the code was sent.
        waitFor(() -> signIn.server.sentCode("13700000001") != null);
        ((EditText) dialog.findViewById(R.id.sms_code)).setText(signIn.printedCode("13700000001"));
        dialog.findViewById(R.id.mobile_controller_btn).performClick();
        // The login reaches the owner through onPostSuccess. Only the result data is checked, not
        // the SDK's login.
        waitFor(() -> owner.result != null);
        assertEquals("shop", owner.result.getData().getLogin());
    }

    @Test
    public void chosenAccountOfAPhoneIsLoggedIn() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        showChooserOfPhoneWithTwoAccounts(host);
        View list = shown(host, EPassportChoseAccountFragment.class.getSimpleName());
        // The rows fill in after the fragment shows, so the test waits for the login text before
        // clicking.
        waitFor(() -> SignInRule.find(list, "shop2") != null);
        ((View) SignInRule.find(list, "shop2").getParent()).performClick();
        waitFor(host::isFinishing);
        assertEquals("shop2", EPassportSdkManager.getLogin());
    }

    @Test
    public void recreatedChooserStillListsTheAccountsOfThePhone() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        showChooserOfPhoneWithTwoAccounts(controller.get());
        shown(controller.get(), EPassportChoseAccountFragment.class.getSimpleName());
        // recreate builds a new activity on the same controller, so the chooser fragment is looked
        // up in that new host.
        View list = shown(controller.recreate().get(), EPassportChoseAccountFragment.class.getSimpleName());
        waitFor(() -> SignInRule.find(list, "shop2") != null);
        // The tip masks the middle digits of the number the chooser was given.
        assertEquals("您的手机号 136****0001 绑定了多个账号，请选择需要登录的账号",
                ((TextView) list.findViewById(R.id.account_name_tips)).getText().toString());
    }

    /** A code login of a phone that two accounts share answers 1046 with both; the chooser shows them. */
    private void showChooserOfPhoneWithTwoAccounts(FragmentActivity host) throws Exception {
        signIn.server.addAccount("shop1", "pass1234", "13600000001", "一店");
        signIn.server.addAccount("shop2", "pass1234", "13600000001", "二店");
        // A login code has to be requested before mobileLogin can use it. toBlocking().first()
        // waits for the answer.
        NewApiRequests.api().sendLoginSmsCode(new MobileInfoNew(86, "13600000001", null).createPostMap()).toBlocking().first();
        MobileInfoNew mobile = new MobileInfoNew(86, "13600000001", signIn.printedCode("13600000001"));
        EPassportApiResponse<MobileSwitchResponse> answer = NewApiRequests.api().mobileLogin(mobile.createPostMap()).toBlocking().first();
        // Code 1046 comes back as an error, yet its data carries the accounts that the chooser
        // lists.
        assertEquals(1046, answer.getError().code);
        EPassportChoseAccountFragment.show(host.getSupportFragmentManager(), null, mobile, answer.getData(), false, null, null, null);
    }

    @Test
    public void deliveryAccountIsVerifiedWithoutTakingOverTheLogin() throws Exception {
        signIn.server.addAccount("rider", "pass1234", "13500000001", "外卖店");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be typed into on the next lines.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, EPassportWaiMaiVerifyFragment.newInstance()).commitNow();
        SignInRule.type(host, R.id.username, "rider");
        SignInRule.type(host, R.id.password, "pass1234");
        host.findViewById(R.id.login_btn).performClick();
        // The first tap is held back until the agreement is accepted, and the prompt shows that
        // this check ran.
        waitFor(() -> SignInRule.shows(host, "请阅读并同意协议"));
        host.findViewById(R.id.protocol_container).performClick();
        SignInRule.tap(host.findViewById(R.id.login_btn));
        waitFor(host::isFinishing);
        // The check ends with a success message while the SDK still has no logged-in account.
        assertTrue(SignInRule.shows(host, "验证成功"));
        assertNull(EPassportSdkManager.getLogin());
    }

    /** Logs in, has the stand-in open a login session for another device and scans its code. */
    private EPassportScanConfirmLoginActivity scanNewCodeLoggedIn() throws InterruptedException {
        signIn.server.addAccount("boss", "pass1234", "13900000001", "总店");
        signIn.login("boss", "pass1234");
        // The server opens a login session for another device and returns its QR payload as JSON.
        // The uuid inside names that session.
        code = signIn.server.scanLogins.newCode();
        uuid = new JsonParser().parse(code).getAsJsonObject().get("uuid").getAsString();
        EPassportScanQRActivity scanner = scan(code);
        waitFor(scanner::isFinishing);
        // The scanner finishes after starting the confirm screen, and that intent is reused to
        // build the screen here.
        Intent next = shadowOf(scanner).getNextStartedActivity();
        return Robolectric.buildActivity(EPassportScanConfirmLoginActivity.class, next).setup().get();
    }

    private EPassportScanQRActivity scan(String code) {
        // Grants the camera permission to the app before the scanner is built.
        shadowOf(signIn.app).grantPermissions(Manifest.permission.CAMERA);
        EPassportScanQRActivity scanner = Robolectric.buildActivity(EPassportScanQRActivity.class).setup().get();
        // Hands the code to handleDecode as a decoded QR result, so no camera frames are involved.
        scanner.handleDecode(new DecodeResult(code, BarcodeFormat.QR_CODE));
        return scanner;
    }

    private static View shown(FragmentActivity host, String tag) throws InterruptedException {
        // Waits until the fragment is added and its view is created, since show does not do either
        // at once.
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
                && host.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return host.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void requestVoiceCode(View dialog, String phone) {
        ((EditText) dialog.findViewById(R.id.phone_number)).setText(phone);
        dialog.findViewById(R.id.button_getCode).performClick();
    }

    /** A screen that opens the voice dialog and takes its result. */
    private static class Owner implements FragmentResultCallback<BizApiResponse<User>> {
        /**
         * Handed back from getOwnerFragmentManager.
         */
        private final FragmentManager fragmentManager;
        /**
         * Null until onPostSuccess runs, which is what the voice test waits on.
         */
        BizApiResponse<User> result;

        Owner(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void onPostSuccess(BizApiResponse<User> response) {
            result = response;
        }

        /**
         * Failures are ignored, so a failed login shows only as the wait on result running out.
         */
        @Override
        public void onPostFailure(EpassportException e) {
        }

        @Override
        public void addControllerView(View view) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void dismissLoading() {
        }

        @Override
        public FragmentManager getOwnerFragmentManager() {
            return fragmentManager;
        }

        @Override
        public int mode() {
            // The SDK's default login mode.
            return LoginModeUtils.defaultMode();
        }
    }
}
