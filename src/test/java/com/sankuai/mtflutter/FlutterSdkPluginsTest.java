/*
 * Robolectric tests of the app's Flutter plugins, driven over their method channels as the Dart
 * side would call them. Before each test the Flutter side is started again through DartSide. Each
 * test then checks the reply, or what the plugin handed to a library recorder (monitoring reports,
 * logs, statistics events, sniffer reports), or what it showed on screen. Because DartSide.call
 * idles the main looper, replies are already present when it returns. The recorders are read by
 * their last entry or compared with a count taken beforehand, so the tests do not assume they
 * start empty.
 */
package com.sankuai.mtflutter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dianping.monitor.a.c;
import com.meituan.android.common.horn.HornServer;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.report.LogReporter;
import com.meituan.android.common.sniffer.Sniffer;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.qcs.r.dart_exception_hint.DartExceptionHint;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.container.FlutterContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The route, config, monitoring, statistics, web-bridge and exception plugins, as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
public class FlutterSdkPluginsTest {
    /**
     * The route plugin both receives calls and calls Dart on this channel, so a test records on it
     * and calls into it.
     */
    private static final String ROUTE = "com.sankuai.mtflutter/route_call";

    @Before
    public void setUp() throws Exception {
        // Clears the route manager's instance and initialized flag by reflection and runs the
        // start-up task again, so each test starts from a newly initialised manager.
        DartSide.start();
    }

    /**
     * Takes alternating keys and values. An odd count of arguments runs past the end of the array
     * at i + 1, and a key that is not a String fails its cast.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static FlutterContainerActivity openContainer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlutterContainerActivity.class)
                .putExtra("flutterUrl", "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=shop_list");
        return Robolectric.buildActivity(FlutterContainerActivity.class, intent).setup().get();
    }

    @Test
    public void subscribedDartHearsLocalAndGlobalEventsUntilItUnsubscribes() {
        // The recorder is set before subscribing, so the onEvent calls that Java makes land in it
        // and are each answered with null.
        List<MethodCall> heard = DartSide.record(ROUTE);
        DartSide.call(ROUTE, "subscribe", args("action", "shop.changed"));
        DartSide.call(ROUTE, "publish", args("action", "shop.changed", "channel", 1, "data", "42"));
        // Channel 1 and channel 2 both reach the subscriber, matching the local and global events
        // in the test's name.
        DartSide.call(ROUTE, "publish", args("action", "shop.changed", "channel", 2, "data", "43"));
        DartSide.call(ROUTE, "unsubscribe", args("action", "shop.changed"));
        // This publish comes after unsubscribe, so it adds nothing and the total stays at 2.
        DartSide.call(ROUTE, "publish", args("action", "shop.changed", "data", "44"));

        assertEquals(2, heard.size());
        assertEquals("onEvent", heard.get(0).method);
        // The delivered arguments keep only action and data; the channel key is dropped.
        assertEquals(args("action", "shop.changed", "data", "42"), heard.get(0).arguments);
        assertEquals(args("action", "shop.changed", "data", "43"), heard.get(1).arguments);
    }

    @Test
    public void reportedExceptionNeedsItsStack() {
        // An exception sent without its stack is rejected with error code "500".
        assertEquals("500", DartSide.call(ROUTE, "reportException", args("exception", "boom")).errorCode);
    }

    @Test
    public void hornValuesAreAnsweredAndPushedToListeners() {
        HornServer.publish("mtf_shop_switch", "{\"on\":true}");
        // getValue answers with enable true and the raw JSON string that was published.
        assertEquals(args("enable", true, "result", "{\"on\":true}"),
                DartSide.call("mtf_horn", "getValue", args("type", "mtf_shop_switch")).value);

        final List<Object> pushed = new ArrayList<>();
        // The handler id doubles as a channel name. Java pushes each new value there as a reply
        // envelope, and its success value is collected.
        DartSide.messenger().setMessageHandler("horn_handler_1", (message, reply) ->
                StandardMethodCodec.INSTANCE.decodeEnvelope(message, new DartSide.Reply() {
                    @Override
                    public void success(Object result) {
                        pushed.add(result);
                    }
                }));
        DartSide.call("mtf_horn", "listen", args("type", "mtf_shop_switch", "handlerId", "horn_handler_1"));
        HornServer.publish("mtf_shop_switch", "{\"on\":false}");
        // Lets the push that was posted to the main looper run before the check.
        ShadowLooper.idleMainLooper();
        // Checks the most recent push, which must carry the value published after listen.
        assertEquals(args("enable", true, "result", "{\"on\":false}"), pushed.get(pushed.size() - 1));
    }

    @Test
    public void catReportsOnlyAfterInit() {
        Map<String, Object> info = args("cmd", "shop/list", "tunnel", 0, "businessCode", 200, "networkCode", 200,
                "requestBytes", 10, "responseBytes", 20, "respTime", 30, "uploadSample", 0.25);
        // Before init, catWithInfo is answered with error code "400".
        assertEquals("400", DartSide.call("flutter_cat", "catWithInfo", info).errorCode);
        DartSide.call("flutter_cat", "init", args("appId", 363));
        DartSide.call("flutter_cat", "catWithInfo", info);
        List<Map<String, Object>> reports = c.getReports();
        Map<String, Object> last = reports.get(reports.size() - 1);
        assertEquals("shop/list", last.get("command"));
        // An uploadSample of 0.25 is reported as a sampleRate of 25.
        assertEquals(25, last.get("sampleRate"));
    }

    @Test
    public void metricsQueryIsReported() {
        DartSide.call("com.meituan.plugins/metrics", "reportMetricsQuery", args("category", "mtmallbiz_shop",
                "token", "t1", "type", "load", "value", 1.5, "tags", args("page", "shop")));
        List<Log> logs = LogReporter.getLogs();
        Log last = logs.get(logs.size() - 1);
        // The category becomes the log's reportChannel, and the value goes into its optional map.
        assertEquals("mtmallbiz_shop", last.reportChannel);
        assertEquals(1.5, last.optional.get("value"));
    }

    @Test
    public void lxClickIsWrittenToItsChannelAndNeedsOne() {
        // Taken first so that events from earlier tests do not affect the count.
        int before = Statistics.getEvents().size();
        Map<String, Object> click = args("pageInfoKey", "shop", "cid", "c_shop", "bid", "b_edit",
                "channel", "mtmallbiz", "val", args("shop_id", 7));
        assertEquals("success", DartSide.call("com.meituan.plugins/flutter_lx", "clickEvent", click).value);
        assertEquals(before + 1, Statistics.getEvents().size());
        click.remove("channel");
        // The same click without a channel is rejected with error code "error" and its reply
        // carries no value.
        assertEquals("error", DartSide.call("com.meituan.plugins/flutter_lx", "clickEvent", click).errorCode);
    }

    @Test
    public void lxClickWithoutExtraParamsIsWritten() {
        int before = Statistics.getEvents().size();
        Map<String, Object> click = args("pageInfoKey", "shop", "cid", "c_shop", "bid", "b_edit", "channel", "mtmallbiz");
        assertEquals("success", DartSide.call("com.meituan.plugins/flutter_lx", "clickEvent", click).value);
        assertEquals(before + 1, Statistics.getEvents().size());
    }

    @Test
    public void snifferKeepsTheReportedFailure() {
        DartSide.call("mt_flutter_sniffer", "reportException",
                args("business", "mtmallbiz", "module", "shop", "type", "load", "description", "timeout"));
        List<Sniffer.Report> reports = Sniffer.getInstance().getReports();
        Sniffer.Report last = reports.get(reports.size() - 1);
        // The reported failure is kept with success false and its description.
        assertTrue(!last.success && "timeout".equals(last.description));
    }

    @Test
    public void knbCaptureAnswersWithTheFlutterScreen() {
        // Capture needs an open Flutter container; idling lets its setup finish.
        openContainer();
        ShadowLooper.idleMainLooper();
        // params travel as a JSON string, and the answer is a map of status and image.
        Map<?, ?> answer = (Map<?, ?>) DartSide.call("mt_flutter_knb", "invoke", args("method", "capture", "params", "{}")).value;
        assertEquals("success", answer.get("status"));
        assertNotNull(answer.get("image"));
    }

    @Test
    public void dartExceptionShowsBannerWhoseDialogCopiesTheLog() {
        DartExceptionHint.init(RuntimeEnvironment.getApplication(), true);
        FlutterContainerActivity activity = openContainer();
        DartSide.call("dart_exception_hint", "dartException", args("exceptionMsg", "Null check operator"));

        View banner = activity.findViewById(R.id.tv_error);
        assertNotNull(banner);
        ((View) banner.getParent()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Null check operator", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.qcs_dialog_btn_continue).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The dialog's continue button copied the message to the clipboard.
        assertEquals("Null check operator", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.qcs_dialog_btn_cancel).performClick();
    }
}
