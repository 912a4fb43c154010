/*
 * Checks that the etc_sanqin_switch route lands on DebitSwitchDispatchActivity, which finishes at
 * once and starts DepositHomeActivity only for a logged-in user. The same routed intent is started
 * twice, before and after host.login(), and the start is looked for in both the activity's and the
 * application's queues.
 */
package com.solnorix.etc.module.switchdebit.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.home.ui.activity.DepositHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebitSwitchDispatchActivityTest {

    private final ScreenHarness host = new ScreenHarness();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void sanqinSwitchOpensDepositHomeOnlyForALoggedInUser() throws Exception {
        Intent intent = host.route("ymm://etc/etc_sanqin_switch");
        assertEquals(DebitSwitchDispatchActivity.class.getName(), intent.getComponent().getClassName());

        Activity loggedOut = host.start(intent);
        assertTrue(loggedOut.isFinishing());
        // Logged out, the application's queue may hold nothing or some other page, but never the
        // deposit home.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertTrue(next == null || !DepositHomeActivity.class.getName().equals(next.getComponent().getClassName()));

        host.login();
        Activity loggedIn = host.start(intent);
        assertTrue(loggedIn.isFinishing());
        // The deposit home may be started from the activity or from the application, so the
        // application's queue is checked when the activity's is empty.
        Intent deposit = shadowOf(loggedIn).getNextStartedActivity();
        if (deposit == null) {
            deposit = shadowOf(host.app).getNextStartedActivity();
        }
        assertEquals(DepositHomeActivity.class.getName(), deposit.getComponent().getClassName());
    }
}
