/*
 * Tests how MerchantInfoManager routes by the merchant's entry status. A settled merchant goes to
 * MainActivity and an unsettled one goes to the settle web page. An unreachable server ends in a
 * network toast. Each test logs in with a token known to MerchantApiRule's server, which records
 * every request path, so entry-status calls can be counted to show when an answer came from cache.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.container.KNBWebActivity;
import com.sankuai.meituan.mtmallbiz.home.MainActivity;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.meituan.mtmallbiz.net.MerchantApiRule;
import com.sankuai.meituan.mtmallbiz.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MerchantInfoManagerTest {
    @Rule
    public final MerchantApiRule api = new MerchantApiRule();
    private Activity activity;

    @Before
    public void setUp() {
        new RouterInitTask("WMRouterUITask").a(api.app);
        // The manager is a singleton, so its cached status is cleared before each test; otherwise
        // a status cached earlier would skip the server call.
        MerchantInfoManager.getInstance().clearCache();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent nextStarted() throws InterruptedException {
        final Intent[] started = new Intent[1];
        // The array keeps the polled intent, since getNextStartedActivity consumes each intent it
        // returns.
        MerchantApiRule.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private long entryStatusCalls() {
        // Counts recorded request paths ending in v1/entry/status; comparing the count before and
        // after a check shows whether the server was asked.
        return api.server.requests().stream().filter(r -> r.endsWith("v1/entry/status")).count();
    }

    @Test
    public void loggedInStartChecksEntryOnServerOpensIndexThenAnswersFromCache() throws Exception {
        // Status 2 marks this token's merchant as settled; the agreement is affirmed and the
        // start-up tasks are run before WelcomeActivity opens.
        api.server.merchant("token-complete").entryCompleteStatus = 2;
        api.login("token-complete");
        AgreementManager.getInstance().setAgreementAffirmed(api.app);
        InitTaskScheduler.getInstance().start();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Intent[] started = new Intent[1];
        MerchantApiRule.waitFor(() -> (started[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(String.valueOf(api.server.merchant("token-complete").merchantId),
                MerchantInfoManager.getInstance().getMerchantId());

        // The second check must be answered from cache: it routes to MainActivity again while the
        // entry-status call count stays unchanged.
        long calls = entryStatusCalls();
        MerchantInfoManager.getInstance().validateEntryStatus(activity);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(calls, entryStatusCalls());
    }

    @Test
    public void unfinishedEntryOpensSettlePage() throws Exception {
        // No status is set for token-settling, so the merchant is unsettled and the web screen
        // opens on a URL containing settleinh5.
        api.login("token-settling");
        MerchantInfoManager.getInstance().validateEntryStatus(activity);
        Intent intent = nextStarted();
        assertEquals(KNBWebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getDataString().contains("settleinh5"));
    }

    @Test
    public void unreachableServerLogsOutWithNetworkHint() throws Exception {
        api.login("token-offline");
        // Port 1 on localhost has no listener, so the entry-status request fails to connect.
        AppEnv.NetworkConfig.setMockBaseUrl("http://127.0.0.1:1/");
        MerchantInfoManager.getInstance().validateEntryStatus(activity);
        MerchantApiRule.waitFor(() -> "当前网络状况不好，请尝试重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
