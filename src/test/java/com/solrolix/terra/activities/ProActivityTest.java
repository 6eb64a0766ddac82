/*
 * Robolectric tests for ProActivity's upgrade screen with the billing binder replaced by the stub
 * service, covering setup, leaving, buying and restoring. Each test starts from an empty paid list
 * and a set-up activity. Outcomes are checked through toasts, the pro preference, dialogs and
 * started intents.
 */
package com.solrolix.terra.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.*;
import static org.robolectric.shadows.ShadowToast.*;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {
    /**
     * The activity is created here but only set up in open, after billing is wired.
     */
    ActivityController<ProActivity> controller = Robolectric.buildActivity(ProActivity.class);
    ProActivity activity = controller.get();

    @Before
    public void open() {
        // paid is static and shared by all tests, so it must be cleared before each one.
        InAppBillingService.paid.clear();
        // Routes the helper's bindService to the stub binder, so its transactions reach
        // onTransact.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(activity, "billing"), new InAppBillingService(activity));
        controller.setup();
        // Runs main-looper work queued during setup so billing is connected before each test body.
        idleMainLooper();
    }

    Intent getPro() {
        activity.proButton.performClick();
        // The buy intent started from the stub's PendingIntent; it carries the screen's extras.
        return shadowOf(activity).getNextStartedActivity();
    }

    void restore() {
        activity.restoreButton.performClick();
        idleMainLooper();
        // Flushes the inventory query posted by queryInventoryAsync and any delayed UI work it
        // triggers.
        runUiThreadTasksIncludingDelayedTasks();
    }

    boolean pro() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pro", false);
    }

    Intent assertOpensMain() {
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void opensWithBillingSetUp() {
        assertNotNull(activity.toolbar.getNavigationIcon());
        assertNull(activity.getTitle());
        assertEquals("IAP SETUP IS SUCCESS", ShadowLog.getLogsForTag("6432.terra").get(0).msg);
    }

    @Test
    public void upFinishesToMainAndLeavingUnbindsBilling() {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag added.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, assertOpensMain().getFlags());
        controller.destroy();
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void getProFailsUnpaidAndSetsProPaidOnlyForItsRequest() {
        // With paid empty, indexOf gives -1, so the stub's screen carries RESPONSE_CODE 1 and the
        // purchase fails.
        activity.onActivityResult(10001, -1, getPro());
        assertEquals("Purchase Failed", getTextOfLatestToast());
        InAppBillingService.paid.add("terra_pro");
        Intent screen = getPro();
        // Request code 1 was not the launched one, so the result is ignored and no toast appears.
        activity.onActivityResult(1, -1, screen);
        // A result code of 0 is not RESULT_OK, so the response stays 1; this is the second failure
        // toast.
        activity.onActivityResult(10001, 0, screen);
        assertEquals(2, shownToastCount());
        assertFalse(pro());
        // RESULT_OK with RESPONSE_CODE 0 and purchase data finally sets pro.
        activity.onActivityResult(10001, -1, screen);
        assertTrue(pro());
    }

    @Test
    public void restoreFindsNoKeyUnpaidAndSetsProPaid() {
        restore();
        assertEquals("No pro key found", getTextOfLatestToast());
        InAppBillingService.paid.add("terra_pro");
        restore();
        assertTrue(pro());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertOpensMain();
    }
}
