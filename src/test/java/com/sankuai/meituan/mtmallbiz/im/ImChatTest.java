/*
 * Robolectric tests of the customer chat and what surrounds it. They cover opening a buyer chat
 * and sending text, sound and background notification on incoming messages, quick replies,
 * session-transfer pushes, pike messages rebroadcast locally, the session list sent to Dart, the
 * at-member picker and opening a file through the file provider. startLoggedIn points the app at a
 * local MerchantApiServer, seeds ImServer with a buyer, saves a token, runs the start-up tasks and
 * waits until the IM client reports a connection. Much of the work ends on other threads, so
 * waitFor repeatedly idles the main looper and sleeps until a condition holds. On-screen text is
 * found by a depth-first search from the decor view.
 */
package com.sankuai.meituan.mtmallbiz.im;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.account2.MerchantInfoManager;
import com.sankuai.meituan.mtmallbiz.im.chat.CustomerChatFragment;
import com.sankuai.meituan.mtmallbiz.im.chat.QuickReplyPlugin;
import com.sankuai.meituan.mtmallbiz.im.util.SessionStarter;
import com.sankuai.meituan.mtmallbiz.pike.PikeConnectionMonitor;
import com.sankuai.meituan.mtmallbiz.initial.ui.ActivityCallbackTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.BadgeTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.DebugToolsTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.ImMessageTask;
import com.sankuai.meituan.mtmallbiz.initial.ui.NetworkInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.PikeInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.PushInitializer;
import com.sankuai.meituan.mtmallbiz.initial.ui.router.RouterInitTask;
import com.meituan.android.aurora.u;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.n;
import com.sankuai.xm.imui.common.panel.plugin.InputEditorPlugin;
import com.sankuai.xm.imui.DxFileProvider;
import com.sankuai.xm.imui.common.entity.AtInfo;
import com.sankuai.xm.imui.session.SessionActivity;
import com.sankuai.xm.integration.nativepage.atpage.SelectAtMemberActivity;
import com.sankuai.xm.integration.nativepage.filedownloadpage.FileDownloadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.sankuai.mtflutter.DartSide;
import com.sankuai.waimai.router.a_2;

import io.flutter.plugin.common.MethodCall;

import standin.ImServer;
import standin.MerchantApiServer;
import standin.PikeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImChatTest {
    /**
     * Chat id used as the pub id of the sessions here.
     */
    private static final long PUB_ID = 880001;
    /**
     * The buyer's uid; BUYER + 1 and BUYER + 2 stand for other buyers in some tests.
     */
    private static final long BUYER = 5550001;
    /**
     * Started in startLoggedIn and stopped in stop.
     */
    private final MerchantApiServer api = new MerchantApiServer();
    private Application app;
    /**
     * Sounds the app opened, counted by the media info provider; JUnit makes a new instance per
     * test, so each test starts at 0.
     */
    private int sounds;

    /** The start as a signed-in user's app runs it: the init tasks this chat needs, then the entry check. */
    @Before
    public void startLoggedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the speaker: Robolectric's player takes each sound the app opens, counted here
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo();
        });
        // Mock mode and its URL are set before the tasks below run.
        DevConfig.getInstance().setAppMockOn(true);
        DevConfig.getInstance().setAppMockUrl(api.start());
        api.addQuickReply("常用", "您好，请问有什么可以帮您？");
        ImServer.get().putUser(BUYER, "张小明", null);
        TokenStore.saveToken(new Gson().fromJson("{accessToken:{accessToken:'tok-im'},"
                + "bizAcct:{id:2001,login:'shop02',name:'Shop Two'}}", TokenBaseModel.class));
        // Each task runs once on the application, in array order.
        for (u task : new u[]{new ActivityCallbackTask("LifecycleUITask"), new RouterInitTask("WMRouterUITask"),
                new DebugToolsTask("DevUITask"), new NetworkInitializer("NetworkUITask"), new PushInitializer("DianpingPushTask"),
                new PikeInitializer("PikeTask"), new ImMessageTask("IMUITask"), new BadgeTask("BadgeUITask")}) {
            task.a(app);
        }
        // Run after the tasks; the home screen it starts is skipped by openChat.
        MerchantInfoManager.getInstance().validateEntryStatus(app);
        // The tests begin only once the IM connection is up; otherwise waitFor fails.
        waitFor(() -> IMClient.a().getConnectionStatus().isConnected());
    }

    @After
    public void stop() {
        api.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus a 10 ms sleep, at least 5 seconds of wall
        // time, stopping early once the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Checked again so a timeout fails here rather than at a later assertion.
        assertTrue(condition.getAsBoolean());
    }

    /** Opens /im/startSession through the router, as the app's notification and message list do. */
    private SessionActivity openChat() throws Exception {
        // Drains every start queued so far, so the loop below only sees starts that follow the
        // URI.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home screen the entry check opened is not followed here
        }
        a_2.a(app, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/im/startSession?chatId=" + PUB_ID + "&peerDxId=" + BUYER);
        Activity top = null;
        // Each started activity is built in turn, since one screen may start the next; top ends as
        // the last one built.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(top instanceof SessionActivity);
        return (SessionActivity) top;
    }

    private static CustomerChatFragment chat(SessionActivity activity) {
        // The chat fragment is the one held in the content container.
        return (CustomerChatFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void startSessionOpensTheBuyerChatAndSendsTypedText() throws Exception {
        // The buyer's message, with an extension carrying the buyer's name, exists before the chat
        // opens, so the chat shows both the text and the name.
        ImServer.get().receiveText(PUB_ID, BUYER, "在吗", "{\"c_name\":\"张小明\"}");
        SessionActivity activity = openChat();
        waitFor(() -> shown(activity, "在吗"));
        waitFor(() -> shown(activity, "张小明"));

        EditText input = chat(activity).a(InputEditorPlugin.class).getEditText();
        input.setText("马上发货");
        activity.findViewById(com.sankuai.meituan.mtmallbiz.R.id.send_plugin).performClick();
        waitFor(() -> shown(activity, "马上发货"));
        // Sending clears the input.
        assertEquals("", input.getText().toString());
        List<n> sent = ImServer.get().sentTo(BUYER);
        n last = sent.get(sent.size() - 1);
        assertEquals("马上发货", last.getSummary());
        // The sent message carries the same c_name extension as the buyer's message.
        assertTrue(last.getExtension().contains("\"c_name\":\"张小明\""));
    }

    @Test
    public void incomingMessageShowsWithASoundAndInBackgroundPostsANotification() throws Exception {
        // SessionActivity is built without an intent after the session has been opened with
        // SessionStarter.
        SessionStarter.openCustomerSession(app, PUB_ID, BUYER);
        ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class).setup();
        SessionActivity activity = controller.get();
        ImServer.get().receiveText(PUB_ID, BUYER, "还有货吗", null);
        waitFor(() -> shown(activity, "还有货吗"));
        // In the foreground, one message gives one sound and no notification.
        assertEquals(1, sounds);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Pausing and stopping moves the chat to the background, and a second of looper time lets
        // that settle before the next message.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImServer.get().receiveText(PUB_ID, BUYER, "急用", null);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The title hides the middle character of the three-character buyer name.
        assertEquals("张*明", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("急用", notification.extras.getString(Notification.EXTRA_TEXT));
        // tapping it opens this chat again
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getDataString()
                .contains("/im/startSession?chatId=" + PUB_ID + "&peerDxId=" + BUYER));
    }

    @Test
    public void quickReplyFillsTheInput() throws Exception {
        SessionActivity activity = openChat();
        QuickReplyPlugin plugin = chat(activity).a(QuickReplyPlugin.class);
        // the groups load when the chat opens; a panel opened before that shows none until reopened
        waitFor(() -> api.requests().toString().contains("quickreply/group/list"));
        plugin.performClick();
        // Each time the panel shows the empty text it is closed and opened again, until the reply
        // from the server appears.
        waitFor(() -> {
            if (shown(activity, "暂无快捷回复")) {
                plugin.performClick();
                plugin.performClick();
            }
            return shown(activity, "您好，请问有什么可以帮您？");
        });
        TextView reply = findText(activity.getWindow().getDecorView(), "您好，请问有什么可以帮您？");
        // Clicking a reply copies its text into the input.
        reply.performClick();
        assertEquals("您好，请问有什么可以帮您？", chat(activity).a(InputEditorPlugin.class).getEditText().getText().toString());
    }

    private static boolean shown(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares against any CharSequence, spanned text included, without
        // converting it to a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sessionTransferShowsItsDialogAndClosesTheChat() throws Exception {
        ImServer.get().receiveText(PUB_ID, BUYER, "在吗", null);
        SessionActivity activity = openChat();
        // The transfer names this chat's pub id and buyer, so it is meant for the open chat.
        ImServer.get().pushData("{\"type\":\"sessionTransfer\",\"data\":{\"pubId\":" + PUB_ID + ",\"cUserDxUid\":" + BUYER
                + ",\"toAccountName\":\"客服二\",\"desc\":\"会话已转给客服二\"}}");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(findText(dialog.getWindow().getDecorView(), "会话已转给客服二") != null);
        // Confirming the dialog finishes the activity.
        findText(dialog.getWindow().getDecorView(), "我知道了").performClick();
        assertTrue(activity.isFinishing());
        // Afterwards ImServer is expected to hold no session for the signed-in user with this pub
        // id and buyer.
        waitFor(() -> ImServer.get().session(IMClient.a().p(), com.sankuai.xm.im.session.SessionId.obtain(PUB_ID, BUYER, 3, (short) 0, (short) 1032)) == null);
    }

    @Test
    public void transferOfAnotherBuyerShowsNoDialogAndKeepsTheChat() throws Exception {
        SessionActivity activity = openChat();
        Dialog before = ShadowDialog.getLatestDialog();
        ImServer.get().pushData("{\"type\":\"sessionTransfer\",\"data\":{\"pubId\":" + PUB_ID
                + ",\"cUserDxUid\":" + (BUYER + 1) + ",\"desc\":\"会话已转给客服二\"}}");
        // A second of looper time gives the push every chance to show a dialog; the latest dialog
        // must still be the one from before.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void pikeMessageToTheMerchantTagIsBroadcastAsPike() throws Exception {
        List<Intent> received = new java.util.ArrayList<>();
        // Registered before the client starts, so no broadcast is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("pike"));
        // the home screen starts the client again once the merchant is known
        PikeConnectionMonitor.getInstance().startClient(app);
        // The tag joins a fixed prefix and the current merchant id.
        String tag = "APP_MERCHANT_ID_" + MerchantInfoManager.getInstance().getMerchantId();
        // send must report a positive count before the test waits for the broadcast.
        assertTrue(PikeServer.get().send("tmall-merchant", tag, "新订单".getBytes(StandardCharsets.UTF_8)) > 0);
        waitFor(() -> !received.isEmpty());
        // The broadcast data carries the business id the message was sent with.
        assertTrue(received.get(0).getStringExtra("data").contains("\"bzId\":\"tmall-merchant\""));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void flutterMessageListGetsTheSessionsOnTheImChannel() throws Exception {
        // A message from another buyer gives the session list an unread entry to report.
        ImServer.get().receiveText(PUB_ID, BUYER + 2, "还在吗", null);
        DartSide.start();
        // Recording starts before the call, so the onSessionChanged reply is captured.
        List<MethodCall> calls = DartSide.record("com.sankuai.wme/im");
        DartSide.call("com.sankuai.wme/im", "getAllSession", null);
        waitFor(() -> !calls.isEmpty());
        // The last recorded call is the one checked.
        Map<String, Object> changed = (Map<String, Object>) calls.get(calls.size() - 1).arguments;
        assertEquals("onSessionChanged", calls.get(calls.size() - 1).method);
        assertTrue((Integer) changed.get("unreadCount") >= 1);
        Map<String, Object> session = null;
        // The session is picked by peer uid; if none matches it stays null and the next assertion
        // fails.
        for (Map<String, Object> each : (List<Map<String, Object>>) changed.get("sessions")) {
            if (((Number) each.get("peerUid")).longValue() == BUYER + 2) {
                session = each;
            }
        }
        assertEquals("还在吗", session.get("contentSummary"));
        assertEquals(1, session.get("unread"));
        // getUid answers with the signed-in IM uid.
        assertEquals(IMClient.a().p(), ((Number) DartSide.call("com.sankuai.wme/im", "getUid", null).value).longValue());
    }

    @Test
    public void atMemberScreenListsTheOtherMembersAndReturnsTheChosenOne() throws Exception {
        long gid = 990001;
        // The signed-in user owns the group and the buyer joins it, so the buyer is the only other
        // member.
        ImServer.get().addGroupMember(gid, IMClient.a().p(), "owner");
        ImServer.get().addGroupMember(gid, BUYER, "participant");
        SessionStarter.openCustomerSession(app, gid, BUYER);
        Intent intent = new Intent(app, SelectAtMemberActivity.class).putExtra("gid", gid).putExtra("uid", IMClient.a().p());
        SelectAtMemberActivity activity = Robolectric.buildActivity(SelectAtMemberActivity.class, intent).setup().get();
        ListView list = activity.findViewById(com.sankuai.meituan.mtmallbiz.R.id.person_list);
        waitFor(() -> list.getAdapter() != null);
        // populateItems lays out the list's rows so getChildCount counts them.
        shadowOf(list).populateItems();
        // Two rows, the everyone entry and the buyer; the signed-in user is left out.
        assertEquals(2, list.getChildCount());
        assertTrue(shown(activity, "所有人") && shown(activity, "张小明"));
        // Row 1 is the buyer, returned in the result intent's at_info_list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AtInfo chosen = shadowOf(activity).getResultIntent().<AtInfo>getParcelableArrayListExtra("at_info_list").get(0);
        assertEquals(BUYER, chosen.getUid());
        assertEquals("张小明", chosen.getName());
    }

    @Test
    public void fileInTheFilesFolderIsOfferedToAnotherAppThroughTheFileProvider() throws Exception {
        File file = new File(app.getFilesDir(), "quote.pdf");
        // A small file that begins with the PDF header.
        Files.write(file.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        // A viewer activity that accepts ACTION_VIEW for application/pdf is registered so the open
        // button has an app to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        Intent intent = new Intent(app, FileDownloadActivity.class).putExtra("name", "quote.pdf").putExtra("filePath", file.getPath());
        FileDownloadActivity page = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup().get();
        page.findViewById(com.sankuai.meituan.mtmallbiz.R.id.btn_file_download_open).performClick();
        ShadowLooper.idleMainLooper();
        // The started URI uses the provider authority and the xm_files path for a file under
        // getFilesDir rather than a file path.
        assertEquals("content://" + DxFileProvider.getAuthority(app) + "/xm_files/quote.pdf",
                shadowOf(page).getNextStartedActivity().getData().toString());
    }
}
