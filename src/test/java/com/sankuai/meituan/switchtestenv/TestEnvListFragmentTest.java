/*
 * Robolectric tests of the test-environment screens, driven as a user would: the list is opened
 * through the router, a group is expanded, an environment is switched on, its URL is edited to the
 * mock server's address and the URL screen is left. A merchant API request sent through the host
 * interceptor must then reach the mock server, and must stop reaching it once the switch is turned
 * off. TestEnvRegistry keeps the groups in static state shared by both tests, so each test reads
 * them again with refresh before relying on the list.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.meituan.mtmallbiz.net.interceptor.HostInterceptor;
import com.sankuai.waimai.router.a_2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestEnvListFragmentTest {
    /**
     * As a JUnit rule the mock server runs only for the duration of each test. Its url("/")
     * becomes the edited environment URL, so requests that reach it can be counted.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void chosenEnvironmentAndItsEditedUrlsTakeTheRequests() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        new RouterInitTask("WMRouterUITask").a(app);
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/testEnvList");
        // Robolectric records started activities instead of launching them, so the list screen is
        // built from the intent the route started and gets whatever extras the route put on it.
        TestEnvListActivity activity = Robolectric.buildActivity(TestEnvListActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        ListView list = activity.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        assertEquals("团好货", name(list, 0));
        assertEquals("线上", name(list, 1));

        // a group opens into its environments
        shadowOf(list).performItemClick(0);
        // Expanding the first group inserts its rows in place, taking the count from 2 to 4, and
        // row 1 becomes that group's first environment.
        assertEquals(4, list.getCount());
        assertEquals("ST", name(list, 1));

        // switching one on saves it: the list read again shows it chosen
        ((Switch) row(list, 1).findViewById(R.id.envswitch)).performClick();
        // The empty callback is enough because the assertions that follow rely on the refresh
        // having finished by the time it returns.
        TestEnvRegistry.refresh(() -> { });
        // After the refresh the groups are shown closed again, so the group is reopened before the
        // switch is checked.
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(((Switch) row(list, 1).findViewById(R.id.envswitch)).isChecked());
        assertEquals("ST", TestEnvRegistry.selectedGroup.name);

        // an environment's row opens its URLs; an edited one is saved when the list is left
        shadowOf(list).performItemClick(1);
        // Clicking an environment row starts the URL screen with the environment's id; 3 is the id
        // expected for ST.
        Intent urls = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, urls.getIntExtra("envId", 0));
        ActivityController<TestEnvUrlListActivity> urlScreen =
                Robolectric.buildActivity(TestEnvUrlListActivity.class, urls).setup();
        TextView current = (TextView) row(urlScreen.get().findViewById(R.id.list), 0).findViewById(R.id.editurl);
        assertEquals("https://staging.mall.example", current.getText().toString());
        current.performClick();
        // This intent is kept so that the editor's result can be delivered against it later.
        Intent edit = shadowOf(urlScreen.get()).getNextStartedActivity();
        TestEnvEditUrlActivity editor = Robolectric.buildActivity(TestEnvEditUrlActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.et_testenv_url)).setText(server.url("/").toString());
        editor.findViewById(R.id.btn_testenv_save).performClick();
        // Robolectric does not pass results between activities by itself, so the editor's result
        // intent is handed back by hand, with result code 0.
        shadowOf(urlScreen.get()).receiveResult(edit, 0, shadowOf(editor).getResultIntent());
        // Pausing the URL screen is the "list is left" step that saves the edited URL.
        urlScreen.pause();

        // the merchant API's requests go there until the choice is cleared, whichever host the
        // dev screen's choice gave them and with the mock switch on
        AppEnv.NetworkConfig.setThreadCount(3);
        AppEnv.NetworkConfig.setMockBaseUrl("http://127.0.0.1:9/");
        AppEnv.NetworkConfig.setMockEnabled(true);
        server.enqueue(new MockResponse());
        send();
        // The request waits up to 5 seconds. The path is kept while the host is replaced by the
        // edited URL.
        assertEquals("/v1/push/token/report", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        ((Switch) row(list, 1).findViewById(R.id.envswitch)).performClick();
        send();
        assertEquals(1, server.getRequestCount());
        AppEnv.NetworkConfig.setMockEnabled(false);
        AppEnv.NetworkConfig.setThreadCount(4);
    }

    @Test
    public void openingAGroupKeepsTheSearchFilter() {
        TestEnvListActivity activity = Robolectric.buildActivity(TestEnvListActivity.class).setup().get();
        // The groups are static, so they are read again here before filtering, in case the other
        // test changed them.
        TestEnvRegistry.refresh(() -> { });
        ListView list = activity.findViewById(R.id.list);
        ((EditText) activity.findViewById(R.id.editurl)).setText("团好");
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        // The count is read before the refresh below, because the refresh shows the list closed
        // again.
        int rows = list.getCount();
        // the groups are shared: read them again closed for the other case
        TestEnvRegistry.refresh(() -> { });
        // Opened without the filter the list has 4 rows; with the filter it has 3, meaning the
        // group plus its environments, with the second group still left out.
        assertEquals(3, rows);
    }

    /** A merchant API request through the app's host interceptor and the network stand-in. */
    private static void send() {
        // A new service is built for each call, with the host interceptor in its chain.
        // toBlocking().first() holds the test until the single reply or error arrives.
        new NVDefaultNetworkService.Builder(RuntimeEnvironment.getApplication())
                .addRxInterceptor(new HostInterceptor())
                .enableMock(true)
                .build()
                .exec(new Request.Builder().url("https://merchant-api.example/v1/push/token/report").build())
                .toBlocking().first();
    }

    private static android.view.View row(ListView list, int position) {
        // populateItems makes the ListView create its child views, so getChildAt returns the row
        // at that visible position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
    }
}
