/*
 * Opens the route-list debug page by its route. It checks that the page lists many routes, refuses
 * an empty address with a toast, and opens the coupon list for a typed route.
 */
package com.solnorix.etc.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.charge.coupon.activity.EtcCouponListActivity;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouterTestActivityTest {

    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void routerTestListsTheRoutesAndOpensATypedOne() throws Exception {
        Activity screen = host.start(host.route("ymm://etc/router-test"));
        RecyclerView list = screen.findViewById(R.id.rv_router);
        // Only a lower bound is checked, so adding routes does not break the test.
        assertTrue(list.getAdapter().getItemCount() > 40);

        screen.findViewById(R.id.tv_bar_right_btn).performClick();
        assertEquals("请输入路由地址", ShadowToast.getTextOfLatestToast());
        // With no address typed, nothing may be started.
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());

        ((EditText) screen.findViewById(R.id.et_router)).setText("ymm://etc/etc_coupon_all");
        screen.findViewById(R.id.tv_bar_right_btn).performClick();
        // The route may be started from the page or from the application context, so both records
        // are checked, the page's first.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        if (opened == null) {
            opened = shadowOf(host.app).getNextStartedActivity();
        }
        assertEquals(EtcCouponListActivity.class.getName(), opened.getComponent().getClassName());
    }
}
