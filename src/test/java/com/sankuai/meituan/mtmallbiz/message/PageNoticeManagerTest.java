/*
 * Drives a page notice from the test server to the screen. After login and lifecycle set-up, a
 * notice is added for the dataCenter page and a refresh is awaited through its page_notice_update
 * broadcast. Showing notices for that page must then both display a dialog and mark the notice
 * confirmed on the server, and clicking the dialog button must dismiss it without another dialog
 * appearing.
 */
package com.sankuai.meituan.mtmallbiz.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.initial.ui.ActivityCallbackTask;
import com.sankuai.meituan.mtmallbiz.net.MerchantApiRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageNoticeManagerTest {
    @Rule
    public final MerchantApiRule api = new MerchantApiRule();

    @Test
    public void refreshedNoticeShowsOnItsPageOnceAndIsConfirmed() throws Exception {
        api.login("token-notice");
        new ActivityCallbackTask("LifecycleUITask").a(api.app);
        Robolectric.buildActivity(Activity.class).setup();
        // The notice targets only the dataCenter page, the same key later passed to
        // checkNoticeAndShow; the returned id is what the server's confirmed set is checked for.
        String id = api.server.addNotice("token-notice", "Maintenance", "Tonight 2:00-4:00", Collections.singletonList("dataCenter"),
                "OK", 40, null);

        PageNoticeManager.getInstance().refresh();
        // The refresh answer arrives asynchronously, so the test waits for its broadcast before
        // asking for notices to be shown.
        MerchantApiRule.waitFor(() -> {
            for (Intent intent : shadowOf(api.app).getBroadcastIntents()) {
                if ("page_notice_update".equals(intent.getAction())) {
                    return true;
                }
            }
            return false;
        });
        PageNoticeManager.getInstance().checkNoticeAndShow("dataCenter");
        // The dialog and the server-side confirmation are awaited together, since the confirmation
        // is recorded by the server apart from the dialog appearing.
        MerchantApiRule.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && api.server.merchant("token-notice").confirmed.contains(id));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", ((TextView) dialog.findViewById(R.id.page_notice_title)).getText().toString());

        dialog.findViewById(R.id.page_notice_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // assertSame shows that no new dialog replaced this one after the click.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
