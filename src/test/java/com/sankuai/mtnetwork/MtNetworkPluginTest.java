/*
 * Tests that MtNetworkPlugin, once attached to a DartExecutor, serves "request" calls on the
 * mt_network channel. It sends each call to the merchant API served by MerchantApiRule and replies
 * with a JSON string holding the HTTP status and the server's body. The test covers a GET, a JSON
 * POST and a form POST, all made for a logged-in merchant.
 */
package com.sankuai.mtnetwork;

import com.sankuai.meituan.mtmallbiz.net.MerchantApiRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MtNetworkPluginTest {
    @Rule
    public final MerchantApiRule api = new MerchantApiRule();

    /** Calls "request" on the mt_network channel the way the Dart side does and returns the reply. */
    private Object request(DartExecutor messenger, Map<String, Object> args) throws InterruptedException {
        // The reply arrives in an anonymous callback, so a one-element array holds it. Errors and
        // notImplemented are turned into strings as well, so the wait also ends for them; parsing
        // those strings as JSON then fails.
        final Object[] reply = new Object[1];
        new MethodChannel(messenger.getDartSide(), "mt_network").invokeMethod("request", args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[0] = "error " + message;
            }

            @Override
            public void notImplemented() {
                reply[0] = "not implemented";
            }
        });
        // The reply comes asynchronously, so the test waits until the slot is filled.
        MerchantApiRule.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    private static Map<String, Object> args(String method, String url, Map<String, Object> data) {
        Map<String, Object> args = new HashMap<>();
        // Every call uses the same channel and base URL; only the method, path and data vary.
        args.put("channel", "thh");
        args.put("baseURL", "https://mall-api.example");
        args.put("method", method);
        args.put("url", url);
        args.put("data", data);
        return args;
    }

    @Test
    public void requestsFromFlutterReturnTheServersAnswerAsJson() throws Exception {
        // Logs in as a merchant, whose id the entry call must then return.
        api.login("token-flutter");
        DartExecutor messenger = new DartExecutor();
        // Attaching the plugin with the app and the executor puts its channel handler on the Dart
        // side's messenger.
        new MtNetworkPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(api.app, messenger));

        JSONObject entry = new JSONObject((String) request(messenger, args("GET", "api/thh/app/merchant/v1/entry/status", null)));
        assertEquals(200, entry.getInt("status"));
        // The reply keeps the server's body under data, and that body carries its own data object,
        // hence the two levels.
        assertEquals(api.server.merchant("token-flutter").merchantId,
                entry.getJSONObject("data").getJSONObject("data").getLong("merchantId"));

        // Gives the quick-reply list one entry to return.
        api.server.addQuickReply("greeting", "hello");
        Map<String, Object> group = new HashMap<>();
        group.put("groupId", "greeting");
        JSONObject replies = new JSONObject((String) request(messenger,
                args("POST_JSON", "api/thh/app/merchant/v1/im/quickreply/list", group)));
        assertEquals("hello", replies.getJSONObject("data").getJSONObject("data")
                .getJSONArray("quickReplyList").getJSONObject(0).getString("content"));

        Map<String, Object> confirm = new HashMap<>();
        confirm.put("messageId", "42");
        Map<String, Object> form = args("POST", "api/thh/app/merchant/v1/message/confirmMsg", confirm);
        // contentType "form" sends the data as form fields. The unknown message id is answered
        // with the server's msg directly under data.
        form.put("contentType", "form");
        assertEquals("no such message", new JSONObject((String) request(messenger, form))
                .getJSONObject("data").getString("msg"));
    }
}
