/*
 * Each test calls a plugin method by channel and method name through DartSide, which is started
 * again before every test. It then checks the reply: its value, error code, not-implemented flag
 * or only whether it replied. Answers come from the app's own state, namely merchant storage, the
 * token store, the cache directory, notification settings and log files, so each test sets that
 * state up first. The last test runs the other way: native code asks Dart over a channel and acts
 * on the answer.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import com.dianping.networklog.Logan;
import com.google.gson.Gson;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.mtmallbiz.account2.AuthManager;
import com.sankuai.meituan.mtmallbiz.account2.CipStorageManager;
import com.sankuai.mtflutter.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's own plugins, called on their channels as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPluginsTest {

    @Before
    public void setUp() throws Exception {
        DartSide.start();
    }

    @Test
    public void merchantIdComesFromTheMerchantStore() {
        // The id is written to the merchant_channel storage center under key_merchant_id, where
        // getMerchantId is expected to read it.
        CipStorageManager.getInstance().getCenter("merchant_channel").setString("key_merchant_id", "9527");
        assertEquals("9527", DartSide.call("mtmb_flutter_merchant_info", "getMerchantId", null).value);
    }

    @Test
    public void loginStateFollowsTheStoredToken() {
        // Login state is answered as an int: 0 with no token, 1 once one is saved.
        assertEquals(0, DartSide.call("mtmb_flutter_account", "isLoggedIn", null).value);
        // A sign-in answer as the sign-in flow stores it.
        TokenStore.saveToken(new Gson().fromJson(
                "{\"accessToken\":{\"accessToken\":\"tok\",\"expireIn\":7200,\"refreshIn\":3600}}", TokenBaseModel.class));
        assertEquals(1, DartSide.call("mtmb_flutter_account", "isLoggedIn", null).value);
    }

    @Test
    public void fileSizeIsReadFromTheFileTheImageUrlNames() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1234]);
        }
        Map<String, Object> args = Collections.singletonMap("filePath", "mtimage://local?url=" + file.getAbsolutePath());
        assertEquals(1234, DartSide.call("mtmb_flutter_stroage", "getFileSize", args).value);
        args = Collections.singletonMap("filePath", "mtimage://local?url=/no/such/file.jpg");
        // A missing file yields an error reply whose code is the string "-1", not a value.
        assertEquals("-1", DartSide.call("mtmb_flutter_stroage", "getFileSize", args).errorCode);
    }

    @Test
    public void notificationSoundSettingIsKeptInStorage() {
        // With nothing stored yet the sound type reads 2; after setting type 3 the getter returns
        // 3, so the setter must persist the choice.
        assertEquals(2, DartSide.call("mtmb_flutter_notification_status", "get_app_notification_sound_new", null).value);
        DartSide.call("mtmb_flutter_notification_status", "set_app_notification_sound_new", Collections.singletonMap("type", 3));
        assertEquals(3, DartSide.call("mtmb_flutter_notification_status", "get_app_notification_sound_new", null).value);
    }

    @Test
    public void notificationSoundSettersAnswerDart() {
        // the speaker: Robolectric's player takes the sound the choice previews
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Only that each setter replied is checked, not the value of the reply.
        assertTrue(DartSide.call("mtmb_flutter_notification_status", "set_app_notification_sound", Collections.singletonMap("status", true)).replied);
        assertTrue(DartSide.call("mtmb_flutter_notification_status", "set_app_notification_sound_new", Collections.singletonMap("type", 2)).replied);
    }

    @Test
    public void platformAnswersAppIdAndRefusesUnknownMethods() {
        assertEquals(363, DartSide.call("mtmb_flutter_platform", "getAppId", null).value);
        // An unknown method name must come back as not implemented rather than as an error.
        assertTrue(DartSide.call("mtmb_flutter_platform", "getSomethingElse", null).notImplemented);
    }

    @Test
    public void loganDatesNameTheWrittenLogFiles() {
        Logan.init(RuntimeEnvironment.getApplication(), false);
        // Two 700-character lines, 1400 characters in all, are written on the same day; the list
        // must show one date whose size label ends in (1KB).
        char[] line = new char[700];
        Arrays.fill(line, 'x');
        Logan.w(new String(line), 1);
        Logan.w(new String(line), 1);
        // The reply value is a map whose dates entry is a list of strings.
        List<?> dates = (List<?>) ((Map<?, ?>) DartSide.call("mtmb_flutter_logan", "getDateList", null).value).get("dates");
        assertEquals(1, dates.size());
        assertTrue(((String) dates.get(0)).endsWith("(1KB)"));
    }

    @Test
    public void authCheckAsksDartAndFollowsItsAnswer() {
        final Object[] asked = new Object[1];
        // The test registers its own handler on mtmb_flutter_auth to answer as Dart would: it
        // records the code argument and replies with the string "false".
        new MethodChannel(DartSide.messenger(), "mtmb_flutter_auth").setMethodCallHandler((call, result) -> {
            asked[0] = call.argument("code");
            result.success("false");
        });
        final boolean[] outcome = new boolean[2];
        // The first callback sets outcome[0] and the second sets outcome[1]; a "false" reply must
        // run only the second.
        AuthManager.getInstance().checkPermission("order_refund", () -> outcome[0] = true, () -> outcome[1] = true);
        // The channel exchange is finished by idling the main looper, before the answer and the
        // callbacks are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("order_refund", asked[0]);
        assertTrue(!outcome[0] && outcome[1]);
    }
}
