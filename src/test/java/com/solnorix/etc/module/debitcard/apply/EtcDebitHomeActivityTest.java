/*
 * Tests the debit home screen under Robolectric against the harness's fake backend, using the
 * stored "debit.status" entry. A url leads to the routed page and the screen finishes. A remark
 * alone shows a dialog until its neutral button is tapped. A failed request finishes the screen
 * without any dialog. Each test seeds the store before building the activity, because the status
 * is requested during setup, and waits through the harness because the reply arrives
 * asynchronously.
 */
package com.solnorix.etc.module.debitcard.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solnorix.etc.module.ScreenHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** Route etc_debit_card_home: the credit-process status leads to a page, or its remark is shown. */
@RunWith(RobolectricTestRunner.class)
public class EtcDebitHomeActivityTest {

    /**
     * The harness is logged in when it is constructed, so every test starts signed in, and its
     * backend is the store the tests seed.
     */
    private final ScreenHarness host = new ScreenHarness().login();
    private final Backend backend = host.backend;

    @After
    public void tearDown() {
        // Closing the harness each time keeps one test's backend and session from reaching the
        // next.
        host.close();
    }

    @Test
    public void statusUrlIsOpenedAndThePageCloses() {
        Map<String, Object> status = new HashMap<>();
        status.put("url", "ymm://etc/deposit-home");
        backend.store().put("debit.status", status);

        EtcDebitHomeActivity activity = Robolectric.buildActivity(EtcDebitHomeActivity.class).setup().get();
        // Polls rather than asserting at once, because the screen finishes only after the
        // asynchronous status reply.
        host.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Passing the intent's text as the message shows which page was started if the assertion
        // fails.
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().endsWith("DepositHomeActivity"));
    }

    @Test
    public void remarkIsShownUntilAcknowledgedWhenThereIsNoUrl() {
        Map<String, Object> status = new HashMap<>();
        status.put("remark", "Your application is under review");
        backend.store().put("debit.status", status);

        EtcDebitHomeActivity activity = Robolectric.buildActivity(EtcDebitHomeActivity.class).setup().get();
        host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your application is under review", shadowOf(dialog).getMessage().toString());
        // The screen stays open while the remark is showing; only the button tap closes it.
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedStatusRequestClosesThePage() {
        // Stopping the backend makes the status request fail.
        backend.stop();
        EtcDebitHomeActivity activity = Robolectric.buildActivity(EtcDebitHomeActivity.class).setup().get();
        host.await(activity::isFinishing);
        // Confirms the failure path closes the screen without showing a remark dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
