/*
 * Covers the start-up agreement on the welcome screen. On first launch the agreement dialog shows,
 * and agreeing stores the choice and leads into the app. Declining twice kills the process without
 * storing it, and a stored agreement skips the dialog. Before each test the helper's cached
 * preferences are cleared; launches and taps go through Screen, whose returned activity the tests
 * inspect.
 */
package com.sankuai.meituan.mtmallbiz.welcome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.sankuai.meituan.mtmallbiz.StartApp.Screen;
import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.AgreementManager;
import com.sankuai.meituan.mtmallbiz.account2.SharedPrefsHelper;
import com.sankuai.meituan.mtmallbiz.container.FlutterContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void forgetCachedPreferences() throws Exception {
        // The helper caches the preferences of an earlier test's application.
        Field prefs = SharedPrefsHelper.class.getDeclaredField("prefs");
        // prefs is private, so it is reached by reflection and set to null on the singleton
        // instance.
        prefs.setAccessible(true);
        prefs.set(SharedPrefsHelper.getInstance(), null);
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Counts only a dialog still showing, so a dismissed latest dialog is treated as none;
        // null also when no dialog was ever shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void firstStartShowsAgreementAndAgreeingStartsTheApp() throws Exception {
        Activity welcome = Screen.launch(launcher());
        assertTrue(welcome instanceof WelcomeActivity);
        // shownDialog() is null when no dialog is visible, so this line fails with a
        // NullPointerException rather than an assertion message.
        assertNotNull(shownDialog().findViewById(com.sankuai.meituan.mtmallbiz.R.id.agreement_description_tv));
        assertFalse(AgreementManager.getInstance().isAgreementAffirmed(welcome));

        Activity next = Screen.tap(welcome, "positive_button");

        assertTrue(AgreementManager.getInstance().isAgreementAffirmed(welcome));
        // The init tasks ran: the route table is loaded, so the logged-out jump reaches the guide
        // page's container, and the activity stack is tracked through its lifecycle callbacks.
        assertTrue(next instanceof FlutterContainerActivity);
        // The resumed activity tracked by the stack manager must be the container just reached.
        assertEquals(next, ActivityStackManager.getInstance().getResumedActivity());
    }

    @Test
    public void decliningTwiceEndsTheProcess() throws Exception {
        Activity welcome = Screen.launch(launcher());
        Screen.tap(welcome, "negative_button");
        // After the first decline a dialog with positive_button is still showing, a second chance
        // to agree.
        assertNotNull(shownDialog().findViewById(com.sankuai.meituan.mtmallbiz.R.id.positive_button));
        Screen.tap(welcome, "negative_button");
        // Robolectric records the kill instead of ending the test run, so the agreement can still
        // be checked afterwards.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(AgreementManager.getInstance().isAgreementAffirmed(welcome));
    }

    @Test
    public void storedAgreementSkipsTheDialog() {
        AgreementManager.getInstance().setAgreementAffirmed(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Idling runs work posted during start-up, so a dialog shown late would still be caught by
        // the check.
        ShadowLooper.idleMainLooper();
        assertNull(shownDialog());
    }
}
