package com.meituan.epassport.manage;

import android.app.Activity;
import android.widget.EditText;

import com.meituan.epassport.manage.modifypassword.EPassportModifyPasswordActivity;
import com.sankuai.meituan.mtmallbiz.account.SignInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.sankuai.meituan.mtmallbiz.net.MerchantApiRule.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ManageScreensTest {
    @Rule
    public final SignInRule signIn = new SignInRule();

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        signIn.server.addAccount("shop21", "pass1234", "13900000021", "二一店");
        signIn.login("shop21", "pass1234");
        Activity screen = Robolectric.buildActivity(EPassportModifyPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.origin_pwd)).setText("wrong123");
        ((EditText) screen.findViewById(R.id.new_pwd)).setText("newpass99");
        screen.findViewById(R.id.complete_button).performClick();
        waitFor(() -> "原密码错误".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        ((EditText) screen.findViewById(R.id.origin_pwd)).setText("pass1234");
        SignInRule.tap(screen.findViewById(R.id.complete_button));
        waitFor(screen::isFinishing);
        assertEquals(1001, signIn.apiError(com.meituan.epassport.base.network.EPassportBaseApiService.getInstance()
                .accountLogin(new com.meituan.epassport.base.login.model.AccountInfoNew("shop21", "pass1234", false, 86).createPostMap())));
        signIn.login("shop21", "newpass99");
    }
}
