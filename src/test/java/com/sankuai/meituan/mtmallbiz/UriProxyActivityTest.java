/*
 * Checks that a deep link opened through the proxy activity reaches its screen. Each test rebuilds
 * the setup: the stack manager singleton is re-registered on this test's application, an account
 * is logged in through the API rule, and the router, web-container and Dart sides are started.
 * With no main page up, the proxy starts the welcome screen and stays open; the routed screen
 * starts only once the main page exists, and then the proxy finishes. With the main page already
 * up, the link routes at once, and every outcome closes the proxy.
 */
package com.sankuai.meituan.mtmallbiz;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.AgreementManager;
import com.sankuai.meituan.mtmallbiz.dev.DevActivity;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.titans.TitansInitializer;
import com.sankuai.meituan.mtmallbiz.net.MerchantApiRule;
import com.sankuai.meituan.mtmallbiz.welcome.WelcomeActivity;
import com.sankuai.mtflutter.DartSide;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UriProxyActivityTest {
    private static final String BASE = "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/";
    @Rule
    public final MerchantApiRule api = new MerchantApiRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stack manager is a singleton: forget the main page of the other test's application.
        Field alive = ActivityStackManager.class.getDeclaredField("instanceHolder");
        alive.setAccessible(true);
        // Cleared before registerLifecycle so the manager only tracks activities of the
        // application created for this test.
        alive.set(ActivityStackManager.getInstance(), false);
        ActivityStackManager.getInstance().registerLifecycle(app);
        api.login("token-complete");
        new RouterInitTask("WMRouterUITask").a(app);
        new TitansInitializer("KNBUITask").a(app);
        DartSide.start();
    }

    /**
     * setup() runs create, start and resume, so the proxy has already acted on the VIEW intent
     * when this returns.
     */
    private static UriProxyActivity open(String uri) {
        return Robolectric.buildActivity(UriProxyActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
    }

    private void startMainPage() {
        Robolectric.buildActivity(com.sankuai.meituan.mtmallbiz.home.MainActivity.class).setup();
        // Drops the main page's own starts, so later getNextStartedActivity calls see only what
        // the proxy starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void coldLinkOpensItsScreenAfterWelcomeOnceTheMainPageIsUp() throws Exception {
        AgreementManager.getInstance().setAgreementAffirmed(app);
        UriProxyActivity proxy = open(BASE + "dev");
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // On a cold start the proxy starts only the welcome screen, and stays open holding the
        // link.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(proxy.isFinishing());

        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        Intent[] index = new Intent[1];
        // A one-slot array lets the lambda keep the intent it polled; waits until the welcome
        // screen starts the main page.
        MerchantApiRule.waitFor(() -> (index[0] = shadowOf(app).getNextStartedActivity()) != null);
        Robolectric.buildActivity(com.sankuai.meituan.mtmallbiz.home.MainActivity.class, index[0]).setup();
        // Idles the main looper for 500 ms so the proxy's routing, which happens once the main
        // page is up, has time to run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(DevActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals(Uri.parse(BASE + "dev"), routed.getData());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void warmLinkRoutesAtOnceAndEveryOutcomeClosesTheProxy() {
        startMainPage();
        UriProxyActivity proxy = open(BASE + "dev");
        // The main page already exists, so routing happens during setup with no welcome screen in
        // between.
        assertEquals(DevActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(proxy.isFinishing());

        // an unknown path and a route that is not exported start nothing, and still close the proxy
        for (String uri : new String[]{BASE + "nowhere", BASE + "register"}) {
            proxy = open(uri);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(proxy.isFinishing());
        }
    }
}
