/*
 * Runs a sequence of initialization tasks against the Robolectric application, then checks what
 * they leave behind. It expects a non-empty session id and a config published for the live SDK
 * reaching both its config object and the remote-config cache. It also expects an activity launch
 * to mark the app foreground and to record a page-view event that carries the session id and
 * category.
 */
package com.sankuai.meituan.mtmallbiz.initial;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornServer;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.meituan.mtlive.core.LiveCoreConfig;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.initial.async.MtLiveTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.CacheInitTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.HornConfigTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.PrivacyInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.StatisticsInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.UuidInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTasksTest {

    @Test
    public void startTasksKeepTheirConfigAndFollowTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        new CacheInitTask("CIPStorageUITask").a(app);
        new HornConfigTask("HornUITask").a(app);
        new UuidInitializer("UUIDUITask").a(app);
        new PrivacyInitializer("PrivacyUITask").a(app);
        new StatisticsInitializer("StatisticsUITask").a(app);
        new MtLiveTask("mtLiveTask").a(app);
        // Idling the main looper runs anything the calls above posted to it, so the checks below
        // see finished work rather than pending messages.
        shadowOf(Looper.getMainLooper()).idle();

        // The uuid made on the device became the session id.
        String uuid = AppEnv.DeviceInfo.getSessionId();
        assertFalse(uuid.isEmpty());

        // A config published for the live SDK reaches it and stays in the remote-config cache.
        HornServer.publish(LiveCoreConfig.CONFIG_TYPE, "{\"maxBufferSizeKb\":2048}");
        assertEquals(2048, LiveCoreConfig.getInstance().getMaxBufferSizeKb());
        // A one-element array lets the lambda store the callback's result, because a captured
        // local must be effectively final; the assertion below expects the callback to have run
        // before accessCache returns.
        final String[] cached = new String[1];
        Horn.accessCache(LiveCoreConfig.CONFIG_TYPE, (enable, result) -> cached[0] = result);
        assertEquals("{\"maxBufferSizeKb\":2048}", cached[0]);

        // The registered lifecycle callbacks see an activity: the privacy SDK knows the app is in
        // front, and the page view is written with the session id.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(com.meituan.android.privacy.impl.a_2.isForeground());
        List<Map<String, Object>> events = Statistics.getEvents();
        // Only the newest event is checked, so events recorded earlier during start-up do not
        // matter; an empty list would throw here instead of failing an assertion.
        Map<String, Object> last = events.get(events.size() - 1);
        assertEquals("PV", last.get("nm"));
        assertEquals(uuid, last.get("uuid"));
        assertEquals("group_mall_b", last.get("category"));
    }
}
