/*
 * Exercises the pledge payment screen that the etc_pay_pledge route opens for a voucherId. The
 * harness store maps voucher ids to pledge records; the screen shows the record for the id in the
 * route, counts down to its payDeadline, opens the wallet's cashier with that id as outOrderNo,
 * and shows the paid text once the cashier returns RESULT_OK. An id with no record closes the
 * screen with a toast.
 */
package com.solnorix.etc.module.obupledge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.host.HostServices;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ObuPledgeActivityTest {

    /**
     * Logged in for both tests, so only the pledge data decides what the screen does.
     */
    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Builds a pledge record; between records only amount, status and deadline vary.
     */
    private static Map<String, Object> pledge(String amount, String status, long deadline) {
        Map<String, Object> pledge = new HashMap<>();
        pledge.put("amount", amount);
        pledge.put("status", status);
        pledge.put("payDeadline", deadline);
        pledge.put("addTimeDesc", "2024-05-01 10:00");
        pledge.put("walletPartnerId", "P1001");
        return pledge;
    }

    @Test
    public void pledgeOrderCountsDownAndPaysThroughTheWallet() throws Exception {
        Map<String, Object> pledges = new HashMap<>();
        // The deadline is 30 minutes ahead, so at the first tick the countdown reads 00 : 30 : 00
        // or 00 : 29 : ss, both of which the regex below accepts.
        pledges.put("V1001", pledge("300.00", "WAIT_PAY", System.currentTimeMillis() + 30 * 60 * 1000L));
        // A paid record under a second id checks that the screen picks its record by the voucherId
        // in the route.
        pledges.put("V1002", pledge("200.00", "PAID", 0));
        host.backend.store().put("sa.pledges", pledges);

        Activity screen = host.start(host.route("ymm://etc/etc_pay_pledge?voucherId=V1001"));
        assertEquals("300.00", ((TextView) screen.findViewById(R.id.tvPledgeAmount)).getText().toString());
        assertEquals("V1001", ((TextView) screen.findViewById(R.id.tvPledgeOrderId)).getText().toString());
        TextView tip = screen.findViewById(R.id.tvMainTip);
        // the countdown shows at its timer's first tick
        host.await(() -> tip.getText().length() > 0);
        String left = tip.getText().toString();
        assertTrue(left, left.matches("00 : (29|30) : \\d\\d"));

        // The wallet is made installable only after the screen is up, before the pay tap.
        HostServices.addInstallablePlugin("com.solnorix.phantom.plugin.wallet");
        Button pay = screen.findViewById(R.id.btnConfirm);
        assertTrue(pay.isEnabled());
        pay.performClick();
        host.settle();
        // The cashier is read from the plain started queue, and its result is later fed back under
        // this same intent.
        Intent cashier = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the wallet cashier opens", cashier);
        assertTrue(cashier.getStringExtra("pay_params").contains("\"outOrderNo\":\"V1001\""));
        // unpaid until the wallet says so
        assertTrue(((TextView) screen.findViewById(R.id.tvMainTip)).getText().toString().contains(":"));

        // RESULT_OK from the cashier turns the tip from the countdown into the paid text.
        shadowOf(screen).receiveResult(cashier, Activity.RESULT_OK, new Intent());
        assertEquals("已支付", ((TextView) screen.findViewById(R.id.tvMainTip)).getText().toString());
    }

    @Test
    public void unknownPledgeOrderClosesTheScreen() throws Exception {
        // An empty map, so no voucher id is known.
        host.backend.store().put("sa.pledges", new HashMap<String, Object>());
        Activity screen = host.start(host.route("ymm://etc/etc_pay_pledge?voucherId=NOPE"));
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.showedToast("获取订单信息失败,您可以在消息中心重新支付"));
    }
}
