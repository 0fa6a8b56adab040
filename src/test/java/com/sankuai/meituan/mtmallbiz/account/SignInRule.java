package com.sankuai.meituan.mtmallbiz.account;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.sankuai.meituan.mtmallbiz.initial.ui.EPassportTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.meituan.mtmallbiz.net.MerchantApiRule;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;

import standin.SignInServer;

/**
 * Starts the sign-in stand-in, installs the SDK the way the start task does and points its lane
 * setting at the stand-in; the merchant API stand-in answers what a login asks of it.
 */
public class SignInRule extends ExternalResource {
    public final MerchantApiRule merchant = new MerchantApiRule();
    public SignInServer server;
    public Application app;

    @Override
    public Statement apply(Statement base, Description description) {
        return merchant.apply(super.apply(base, description), description);
    }

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Override
    protected void before() throws IOException {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                printed.write(b);
            }
        }, true, "UTF-8"));
        app = RuntimeEnvironment.getApplication();
        server = SignInServer.start(0);
        merchant.server.setAccounts(server::merchantOf);
        new RouterInitTask("WMRouterUITask").a(app);
        new EPassportTask("EPassportUITask").a(app);
        EPassportSdkManager.setLaneEnv(server.url());
    }

    @Override
    protected void after() {
        server.stop();
        System.setOut(stdout);
    }

    /** The last code the stand-in printed for this phone. */
    public String printedCode(String phone) throws IOException {
        Matcher m = Pattern.compile("code for " + phone + ": (\\d+)").matcher(printed.toString("UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Logs in through the SDK's API and stores the answer as the app's login; returns the token. */
    public String login(String account, String password) {
        TokenBaseModel model = EPassportBaseApiService.getInstance()
                .accountLogin(new AccountInfoNew(account, password, false, 86).createPostMap())
                .toBlocking().first().getData();
        TokenStore.saveToken(model);
        return model.getAccessToken().getAccessToken();
    }

    /** The error code the sign-in service answers this request with (0 for success). */
    public int apiError(Observable<? extends EPassportApiResponse<?>> request) {
        EPassportApiResponse<?> response = request.toBlocking().first();
        return response.isSuccess() ? 0 : response.getError().code;
    }

    /** Types into a plain input or into the input of a form field. */
    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        EditText input = view instanceof EPassportFormEditText ? ((EPassportFormEditText) view).getEditText() : (EditText) view;
        input.setText(text);
    }

    /** Taps a button whose clicks are throttled to one a second. */
    public static void tap(View button) throws InterruptedException {
        Thread.sleep(1100);
        button.performClick();
    }

    /** Whether some shown view of the activity has exactly this text (tips included). */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
