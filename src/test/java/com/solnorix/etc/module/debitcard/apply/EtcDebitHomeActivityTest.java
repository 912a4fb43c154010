package com.solnorix.etc.module.debitcard.apply;

import static com.solnorix.etc.module.ScreenTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solnorix.etc.module.ScreenTestSupport;

import org.junit.After;
import org.junit.Before;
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

    private Backend backend;

    @Before
    public void setUp() {
        backend = ScreenTestSupport.startHost();
    }

    @After
    public void tearDown() {
        ScreenTestSupport.stopHost(backend);
    }

    @Test
    public void statusUrlIsOpenedAndThePageCloses() {
        Map<String, Object> status = new HashMap<>();
        status.put("url", "ymm://etc/deposit-home");
        backend.store().put("debit.status", status);

        EtcDebitHomeActivity activity = Robolectric.buildActivity(EtcDebitHomeActivity.class).setup().get();
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().endsWith("DepositHomeActivity"));
    }

    @Test
    public void remarkIsShownUntilAcknowledgedWhenThereIsNoUrl() {
        Map<String, Object> status = new HashMap<>();
        status.put("remark", "Your application is under review");
        backend.store().put("debit.status", status);

        EtcDebitHomeActivity activity = Robolectric.buildActivity(EtcDebitHomeActivity.class).setup().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your application is under review", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ScreenTestSupport.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedStatusRequestClosesThePage() {
        backend.stop();
        EtcDebitHomeActivity activity = Robolectric.buildActivity(EtcDebitHomeActivity.class).setup().get();
        await(activity::isFinishing);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
