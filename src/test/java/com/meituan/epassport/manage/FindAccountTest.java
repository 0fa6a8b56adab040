/*
 * Robolectric tests for the account-recovery screens, run against the server held by SignInRule.
 * Each test seeds accounts or customer records on that server, then opens the find-password
 * activity and types and taps through its steps. Between steps it polls with waitFor until the
 * screen, a dialog or the server's record of sent codes changes. It checks the result by logging
 * in, or by reading the masked phone through ManageScreensTest.phoneOf. The helpers open, row,
 * waitForDialog and fill are static so that other tests in the package can call them.
 */
package com.meituan.epassport.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.meituan.epassport.libcore.modules.customerplatform.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.AccountChooserDialog;
import com.meituan.epassport.manage.customerv2.EPassportCustomerFindAccountActivity;
import com.meituan.epassport.manage.forgot.view.EPassportFindPasswordActivity;
import com.sankuai.meituan.mtmallbiz.account.SignInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.meituan.epassport.manage.ManageScreensTest.phoneOf;
import static com.meituan.epassport.manage.ManageScreensTest.text;
import static com.meituan.epassport.manage.ManageScreensTest.type;
import static com.sankuai.meituan.mtmallbiz.net.MerchantApiRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindAccountTest {
    @Rule
    public final SignInRule signIn = new SignInRule();

    /**
     * setup() drives the activity through its creation and resume steps, so its views exist when
     * this returns. The intent's extras reach the activity as its launch intent.
     */
    static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list row holding a text (rows take the taps, not their texts). */
    static View row(View text) {
        // The text must sit inside a RecyclerView row. The loop climbs from the text to the
        // ancestor whose parent is the RecyclerView, and that ancestor is the row.
        View row = text;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    static Dialog waitForDialog(Class<? extends Dialog> type) throws InterruptedException {
        // A one-slot array lets the lambda store its match, because a lambda can only capture
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // The loop keeps overwriting the slot, so when several matching dialogs are showing,
            // the last one listed is returned.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The custom form view wraps a plain EditText, so the text is written into that inner field
     * rather than into the wrapper.
     */
    static void fill(Activity screen, int id, String text) {
        ((CustomerFormEditText) screen.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Two accounts share one phone. After the SMS check both are listed, and resetting one must
     * leave the other's password unchanged.
     */
    @Test
    public void accountFoundBySmsGetsItsPasswordReset() throws Exception {
        signIn.server.addAccount("shop41", "pass1234", "13900000041", "四一店");
        signIn.server.addAccount("shop42", "pass1234", "13900000041", "四二店");
        // The launch_type extra of 2 opens the screen with the phone-number field typed into next.
        Activity find = open(EPassportFindPasswordActivity.class, new Intent().putExtra("launch_type", 2));
        type(find, R.id.phone_number_ict, "13900000041");
        find.findViewById(R.id.send_verify_code_btn).performClick();
        // Typing a code is only meaningful once the server has issued one for this number, so the
        // test waits for that first.
        waitFor(() -> signIn.server.sentCode("13900000041") != null);
        // A wrong code is tried first. The screen must show the error and stay usable for the real
        // code that follows.
        type(find, R.id.sms_code_ict, "000000");
        find.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> SignInRule.shows(find, "验证码错误"));
        type(find, R.id.sms_code_ict, signIn.server.sentCode("13900000041"));
        find.findViewById(R.id.commit_btn).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // The wait needs both the list view and two rows, one for each account bound to
        // 13900000041.
        waitFor(() -> (list[0] = find.findViewById(R.id.info_rv)) != null && list[0].getChildCount() == 2);
        // The row is tapped because it holds the click listener, not the text view inside it.
        row(SignInRule.find(list[0], "shop42")).performClick();
        waitFor(() -> find.findViewById(R.id.new_password_ict) != null);
        type(find, R.id.new_password_ict, "found4242");
        find.findViewById(R.id.commit_btn).performClick();
        waitForDialog(android.support.v7.app.AlertDialog.class);
        // The new password works for shop42 and the old one still works for shop41, which shows
        // that only the chosen account changed.
        signIn.login("shop42", "found4242");
        signIn.login("shop41", "pass1234");
    }

    @Test
    public void passwordOfTypedAccountIsResetByCode() throws Exception {
        signIn.server.addAccount("shop43", "pass1234", "13900000043", "四三店");
        Activity find = open(EPassportFindPasswordActivity.class, new Intent());
        type(find, R.id.account_ict, "shop43");
        find.findViewById(R.id.commit_btn).performClick();
        // The prompt masks the middle four digits of the bound phone: 13900000043 becomes 139 +
        // **** + 0043.
        waitFor(() -> SignInRule.shows(find, "为了您的账号安全，请输入发送至139****0043的验证码"));
        type(find, R.id.sms_code_ict, signIn.server.sentCode("13900000043"));
        find.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> find.findViewById(R.id.new_password_ict) != null);
        // A four-character password breaks the 6 to 16 length rule and must be refused.
        // "typed4343" has nine characters mixing letters and digits, so it passes.
        type(find, R.id.new_password_ict, "weak");
        find.findViewById(R.id.commit_btn).performClick();
        waitFor(() -> SignInRule.shows(find, "密码需为6~16位，且同时包含字母和数字"));
        type(find, R.id.new_password_ict, "typed4343");
        find.findViewById(R.id.commit_btn).performClick();
        waitForDialog(android.support.v7.app.AlertDialog.class);
        signIn.login("shop43", "typed4343");
    }

    @Test
    public void companyFoundByNameProvesLegalPersonPhoneAndChangesPhone() throws Exception {
        // addAccount returns the account id, and that id links the customer record added next to
        // this account.
        int id = signIn.server.addAccount("shop44", "pass1234", "13900000044", "四四店");
        signIn.server.manage.addCustomer(2, "好货贸易有限公司", "91110000", "张小三", "110101199001011234", "13600000044", id);
        Activity find = open(EPassportFindPasswordActivity.class, new Intent().putExtra("launch_type", 2));
        find.findViewById(R.id.btn_phone_inactive_first).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is opened by hand.
        Intent next = shadowOf(find).getNextStartedActivity();
        Activity flow = open(EPassportCustomerFindAccountActivity.class, next);

        fill(flow, R.id.find_account_enterprise_num, "好货贸易有限公司");
        flow.findViewById(R.id.next_btn).performClick();
        Dialog chooser = waitForDialog(AccountChooserDialog.class);
        // The chooser entry's text must match exactly: account, company name and masked phone,
        // joined by newlines.
        SignInRule.find(chooser.getWindow().getDecorView(), "账号：shop44\n好货贸易有限公司\n手机号：139****0044").performClick();
        waitFor(() -> text(flow, "手机号码验证") != null);
        row(text(flow, "手机号码验证")).performClick();
        waitFor(() -> flow.findViewById(R.id.auth_code_edit) != null);
        ((EditText) flow.findViewById(R.id.person_name_et)).setText("小");
        fill(flow, R.id.person_id_card_edit, "110101199001011234");
        fill(flow, R.id.person_phone_edit, "13600000044");
        text(flow, "获取验证码").performClick();
        waitFor(() -> signIn.server.sentCode("13600000044") != null);
        fill(flow, R.id.auth_code_edit, signIn.server.sentCode("13600000044"));
        SignInRule.tap(flow.findViewById(R.id.next_btn));
        // Once the identity check passes, the flow moves on to binding a new phone. The same phone
        // and code fields are reused for that step.
        waitFor(() -> SignInRule.shows(flow, "绑定新手机号"));

        fill(flow, R.id.person_phone_edit, "13600000045");
        text(flow, "获取验证码").performClick();
        waitFor(() -> signIn.server.sentCode("13600000045") != null);
        fill(flow, R.id.auth_code_edit, signIn.server.sentCode("13600000045"));
        SignInRule.tap(flow.findViewById(R.id.next_btn));
        Dialog result = waitForDialog(ConfirmDialog2.class);
        assertTrue(SignInRule.find(result.getWindow().getDecorView(), "找回账号成功") != null);
        // The account's masked phone now shows the newly bound number, 13600000045 → 136****0045.
        assertEquals("136****0045", phoneOf("shop44"));
    }

    @Test
    public void personWithPhoneOutOfServicePassesFaceCheckAndBindsNewPhoneTypedWithSpaces() throws Exception {
        int id = signIn.server.addAccount("shop46", "pass1234", "13900000046", "四六店");
        signIn.server.manage.addCustomer(1, "李四", "110101199202022345", "李四", "110101199202022345", "13600000046", id);
        Activity find = open(EPassportFindPasswordActivity.class, new Intent());
        type(find, R.id.account_ict, "shop46");
        find.findViewById(R.id.commit_btn).performClick();
        // The out-of-service button appears only after the typed account is looked up, so the test
        // waits for it.
        waitFor(() -> find.findViewById(R.id.btn_phone_inactive) != null);
        find.findViewById(R.id.btn_phone_inactive).performClick();
        Intent[] next = new Intent[1];
        // The next activity may be started after an asynchronous step, so the recorded intent is
        // polled until it appears.
        waitFor(() -> (next[0] = shadowOf(find).getNextStartedActivity()) != null);

        Activity flow = open(EPassportCustomerFindAccountActivity.class, next[0]);
        waitFor(() -> text(flow, "人脸识别验证") != null);
        row(text(flow, "人脸识别验证")).performClick();
        waitFor(() -> SignInRule.shows(flow, "绑定新手机号"));

        // The number is typed with spaces, but the code is awaited for the digits alone, so the
        // spaces must be removed before the request is sent.
        fill(flow, R.id.person_phone_edit, "136 0000 0048");
        text(flow, "获取验证码").performClick();
        waitFor(() -> signIn.server.sentCode("13600000048") != null);
        fill(flow, R.id.auth_code_edit, signIn.server.sentCode("13600000048"));
        SignInRule.tap(flow.findViewById(R.id.next_btn));
        waitForDialog(ConfirmDialog2.class);
        assertEquals("136****0048", phoneOf("shop46"));
    }
}
