/*
 * Checks the card page fragment, hosted in a plain FragmentActivity whose intent carries the
 * prepaid tab extra. The first test switches the filter card and reads the JSON tracking messages
 * logged under the MBTracker tag. It expects exactly one pv_duration stay, reported for
 * prepaid_home. The second test shows the fragment's loading dialog and then tears the host down
 * through pause, stop and destroy. It expects the dialog to be dismissed.
 */
package com.solnorix.etc.module.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.etc.module.ScreenHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The card page of the home tabs: its filter bar switches between the prepaid and debit card views. */
@RunWith(RobolectricTestRunner.class)
public class CardManagerFragmentTest {

    /**
     * A new logged-in harness is made for each test instance and closed in tearDown.
     */
    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void leavingThePrepaidTabReportsItsStayUnderThePrepaidPage() throws Exception {
        Intent intent = new Intent().putExtra("tab", CardManagerFragment.TAB_PREPAID);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        CardManagerFragment fragment = new CardManagerFragment();
        // commitNow attaches the fragment synchronously, and settle then runs its queued startup
        // work.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.settle();

        // The log is cleared so that only the events caused by the switch below are counted.
        ShadowLog.clear();
        fragment.switchFilterCard(1);
        List<String> stays = new ArrayList<>();
        // Each message under this tag is parsed as JSON, so a non-JSON message fails the test.
        // Events of any other type are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MBTracker")) {
            JSONObject event = new JSONObject(item.msg);
            if ("pv_duration".equals(event.getString("type"))) {
                stays.add(event.getString("page"));
            }
        }
        // Exactly one stay is reported, and it is for the prepaid page being left, not the card
        // switched to.
        assertEquals(List.of("prepaid_home"), stays);
    }

    @Test
    public void leavingThePageDuringARequestClosesItsLoadingDialog() throws Exception {
        // The controller is kept so that the test can drive the activity's lifecycle itself.
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("tab", CardManagerFragment.TAB_PREPAID)).setup();
        CardManagerFragment fragment = new CardManagerFragment();
        page.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        host.settle();

        fragment.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Destroying the host while the request's dialog is still showing is expected to close
        // that dialog.
        page.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }
}
