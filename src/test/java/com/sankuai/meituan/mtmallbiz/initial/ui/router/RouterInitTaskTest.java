/*
 * Checks routing after the router init task has been given the application before each test. The
 * cases are a logged-out welcome launch opening the guide page, a transparent-page URI opening the
 * transparent container, main-screen buttons routing to web, login or nowhere, and outside links
 * reporting a status code to a listener. Every route URI is built from one prefix, and each test
 * reads the next intent Robolectric recorded as started.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.router;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.meituan.epassport.base.datastore.TokenStore;
import com.sankuai.meituan.mtmallbiz.MainActivity;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account.LoginActivity;
import com.sankuai.meituan.mtmallbiz.account2.AgreementManager;
import com.sankuai.meituan.mtmallbiz.container.FlutterContainerActivity;
import com.sankuai.meituan.mtmallbiz.container.FlutterTransparentContainerActivity;
import com.sankuai.meituan.mtmallbiz.container.KNBWebActivity;
import com.sankuai.meituan.mtmallbiz.dev.DevActivity;
import com.sankuai.meituan.mtmallbiz.welcome.WelcomeActivity;
import com.sankuai.waimai.router.a_2;
import com.sankuai.waimai.router.c.e;
import com.sankuai.waimai.router.c.j;
import com.sankuai.waimai.router.common.b;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterInitTaskTest {
    /**
     * Prefix for every route URI used here; the assertions compare the full URI, query included,
     * with the flutterUrl extra, e.g. BASE + "mtf?mtf_page=guide_index".
     */
    private static final String BASE = "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts from the same router set-up on the current
        // application.
        new RouterInitTask("WMRouterUITask").a(app);
    }

    @Test
    public void loggedOutWelcomeOpensTheGuidePageInTheFlutterContainer() {
        // Storing the agreement and clearing the token put the welcome screen on its logged-out
        // path without the agreement dialog; both must happen before the activity is built.
        AgreementManager.getInstance().setAgreementAffirmed(app);
        TokenStore.clearToken();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling lets work the welcome screen posted to the main looper run before the started
        // intent is read.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(FlutterContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BASE + "mtf?mtf_page=guide_index", started.getStringExtra("flutterUrl"));
        // The mtf_page query parameter is also copied into its own extra, here guide_index.
        assertEquals("guide_index", started.getStringExtra("mtf_page"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void transparentPageOpensTheTransparentContainer() {
        a_2.a(app, BASE + "mtfTransparent?mtf_page=share_panel");
        // This route is started from the application context, so the intent is read from the
        // application's shadow rather than an activity's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FlutterTransparentContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(BASE + "mtfTransparent?mtf_page=share_panel", started.getStringExtra("flutterUrl"));
    }

    @Test
    public void testScreenOpensTypedAddressesAndLoginAndLeavesUnroutedOnesAlone() {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities(); // its permission request
        ((EditText) screen.findViewById(R.id.url_input)).setText("https://shop.example/a?b=1");
        // The typed address is expected in the web container unchanged as the url extra, query
        // string included.
        screen.findViewById(R.id.test).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(KNBWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://shop.example/a?b=1", started.getStringExtra("url"));

        // login is routed from inside the app, where a route that is not exported may be used
        screen.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // a plain web address is no route of the table
        screen.findViewById(R.id.restaurant_data).performClick();
        // Null means this click started no activity at all.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void linksFromOutsideReportTheirOutcomeToTheListener() {
        List<Integer> codes = new ArrayList<>();
        // The listener adds 200 from the one-argument callback and the passed code from the
        // two-argument one, so the list keeps the order in which the four links were answered.
        e listener = new e() {
            @Override
            public void a(j request) {
                codes.add(200);
            }

            @Override
            public void a(j request, int code) {
                codes.add(code);
            }
        };
        for (String uri : new String[]{BASE + "nowhere", BASE + "login", null, BASE + "dev?from=mail"}) {
            // The null entry gives an intent with no data, the case expected to report 400.
            Intent link = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
            // Each link gets a freshly created activity whose launching intent carries it; only
            // create() is run on it.
            b.a(Robolectric.buildActivity(Activity.class, link).create().get(), listener);
        }
        // no route, a route not exported, no URI, then a match
        assertEquals(Arrays.asList(404, 403, 400, 200), codes);
        // The first recorded start is the dev route, so the three failed links started nothing.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DevActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse(BASE + "dev?from=mail"), started.getData());
        // The query parameter from=mail also arrives as a string extra, alongside the full URI
        // kept as the intent data.
        assertEquals("mail", started.getStringExtra("from"));
    }
}
