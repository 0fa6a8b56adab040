/*
 * Robolectric tests of the developer screen and its helpers. They check that picking a network
 * environment changes the host of the next request and is read back on a new start, and that a
 * floating entry opens the screen from other activities. They also check that the log screen lists
 * a logged day and that the privacy window counts a refused permission check. Each test starts
 * from Robolectric's application with the routing task run, and resetEnvironment puts the network
 * thread count and extra info back afterwards. Outgoing URLs are observed through a network
 * service whose last interceptor records the request and answers it itself.
 */
package com.sankuai.meituan.mtmallbiz.dev;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.networklog.Logan;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.debug.PrivacyDebugActivity;
import com.meituan.epassport.manage.utils.PermissionManager;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.initial.ui.DebugToolsTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.PrivacyInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.sankuai.meituan.mtmallbiz.net.interceptor.HostInterceptor;
import com.sankuai.waimai.router.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Run before every test; the tests that pass a URI to a_2.a then read the activity it
        // started from the application.
        new RouterInitTask("WMRouterUITask").a(app);
    }

    @After
    public void resetEnvironment() {
        // Later tests start from 4 threads and empty extra info, whatever the previous test chose.
        AppEnv.NetworkConfig.setThreadCount(4);
        AppEnv.NetworkConfig.setExtraInfo("");
    }

    @Test
    public void chosenEnvironmentIsUsedByTheNextRequestAndReadBackAtStart() {
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/dev");
        // The started intent is handed to buildActivity so DevActivity gets the same data and
        // extras as that start.
        DevActivity activity = Robolectric.buildActivity(DevActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Prod is checked by default, and the request keeps its prod host.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_network_prod)).isChecked());
        assertEquals("https://prod.mall.example/v1/push/token/report", nextRequestUrl());

        // Picking st changes the host on the very next request, with no restart in between.
        activity.findViewById(R.id.rb_network_st).performClick();
        assertEquals("https://staging.mall.example/v1/push/token/report", nextRequestUrl());
        // the stage preset shows only for st; it fills the swim lane, which is saved
        CheckBox stage = activity.findViewById(R.id.checkStage);
        assertEquals(View.VISIBLE, stage.getVisibility());
        stage.performClick();
        assertEquals("gray-release-thh-stage-test", DevConfig.getInstance().getSwimLane());

        // a new start reads the saved choice back
        AppEnv.NetworkConfig.setThreadCount(4);
        // Both values are cleared first, so the 3 and the swim lane checked below can only come
        // from the saved choice.
        AppEnv.NetworkConfig.setExtraInfo("");
        new DebugToolsTask("DevUITask").a(app);
        // 3 threads is what the saved st choice restores; without it the value would stay at the 4
        // set above.
        assertEquals(3, AppEnv.NetworkConfig.getThreadCount());
        assertEquals("gray-release-thh-stage-test", AppEnv.NetworkConfig.getExtraInfo());
        assertEquals("https://staging.mall.example/v1/push/token/report", nextRequestUrl());
    }

    @Test
    public void floatingEntryOpensTheDevScreenButNotOnIt() {
        // After install, activities built later are expected to hold a "Debug" text view among
        // their decor view's children.
        DevToolsInstaller.install(app);
        Activity other = Robolectric.buildActivity(PrivacyDebugActivity.class).setup().get();
        View entry = entry(other);
        // A real down/up pair is dispatched, so the entry's touch handling is exercised rather
        // than just performClick.
        tap(entry);
        assertEquals(DevActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Activity dev = Robolectric.buildActivity(DevActivity.class).setup().get();
        // On DevActivity itself entry finds no such view.
        assertNull(entry(dev));
    }

    @Test
    public void logScreenListsADayWithAShortLog() {
        // The logger is set up before the write so that the single short entry is stored and today
        // is the only listed day.
        Logan.init(app, false);
        Logan.w("short", 1);
        DevActivity dev = Robolectric.buildActivity(DevActivity.class).setup().get();
        dev.findViewById(R.id.btn_dev_logan).performClick();
        LoganTestActivity logs = Robolectric.buildActivity(LoganTestActivity.class,
                shadowOf(dev).getNextStartedActivity()).setup().get();
        ListView list = logs.findViewById(R.id.lv_logan_dates);
        assertEquals(1, list.getCount());
        // A one-line log rounds down to 0 KB, shown at the end of the date label.
        assertTrue(((String) list.getItemAtPosition(0)).endsWith("(0KB)"));
    }

    @Test
    public void privacyWindowListsTheRefusedChecks() {
        new PrivacyInitializer("PrivacyUITask").a(app);
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/dev");
        DevActivity dev = Robolectric.buildActivity(DevActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        dev.findViewById(R.id.btn_dev_privacy).performClick();
        Activity privacy = Robolectric.buildActivity(PrivacyDebugActivity.class,
                shadowOf(dev).getNextStartedActivity()).setup().get();
        // Overlays are allowed before the show button is pressed; the window is then picked from
        // the shadow window manager's views by the hint view it holds.
        ShadowSettings.setCanDrawOverlays(true);
        privacy.findViewById(com.meituan.debug.R.id.btn_privacy_show).performClick();
        View window = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().stream().filter(v -> v.findViewById(com.meituan.debug.R.id.tv_privacy_hint) != null)
                .findFirst().get();
        TextView hint = window.findViewById(com.meituan.debug.R.id.tv_privacy_hint);
        assertEquals("一切正常", hint.getText().toString());

        // a step that needs the camera, which the app does not hold
        PermissionManager.getInstance().requestPermissions(privacy, "dd-862eac9caffdd6f5",
                new PermissionManager.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                    }

                    @Override
                    public void onDenied(String permission, boolean neverAskAgain) {
                    }
                }, "Camera");
        // The looper is idled so the refusal can reach the window before the hint and the list are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("异常(1)", hint.getText().toString());
        ListView records = window.findViewById(com.meituan.debug.R.id.lv_privacy_list);
        // Each record names the permission, the token passed in and the error code, here -1.
        assertEquals("权限: android.permission.CAMERA, token:dd-862eac9caffdd6f5, 错误码: -1", records.getItemAtPosition(0));
    }

    /** The URL the next request leaves with, through the app's host interceptor. */
    private String nextRequestUrl() {
        // Collects the URL of every request that reaches the last interceptor; only the first is
        // returned.
        final List<String> sent = new ArrayList<>();
        NVDefaultNetworkService service = new NVDefaultNetworkService.Builder(app)
                .addRxInterceptor(new HostInterceptor())
                .addRxInterceptor(chain -> {
                    sent.add(chain.a().url());
                    return Observable.just(new Response.a_2().c(200).a());
                })
                .build();
        // The request always names the prod host, so any other host in the result was put there by
        // the interceptor; toBlocking waits for the response, so sent is filled before it is read.
        service.exec(new Request.Builder().url("https://prod.mall.example/v1/push/token/report").build())
                .toBlocking().first();
        return sent.get(0);
    }

    private static View entry(Activity activity) {
        // Only the decor view's direct children are searched; a "Debug" text deeper in the tree is
        // not found.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof TextView && "Debug".contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down at (10,10), then up at (12,12) 50 ms later: a short, almost still touch that reads
        // as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 12, 0));
    }
}
