/*
 * Tests the available-coupon and all-coupon pages against three coupons seeded into the harness
 * backend before each test. Two of the coupons are unused and one has status 2. The tests read
 * coupon prices and row texts straight from the list adapter. They also follow the use button
 * through the bind-card dialog to the deposit home intent. Other tests cover paging past 20
 * coupons and the lazy loading of the second tab in the all-coupons pager.
 */
package com.solnorix.etc.module.charge.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.entities.BindCardInfo;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.charge.coupon.bean.ItemCouponListBean;
import com.solnorix.etc.module.charge.coupon.fragment.EtcCouponFragment;
import com.solnorix.etc.module.home.ui.activity.DepositHomeActivity;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EtcCouponListActivityTest {

    private final ScreenHarness host = new ScreenHarness().login();

    @Before
    public void seedCoupons() {
        // C1 has a use limit and C2 has an empty one; both have status 1. C3 has status 2 and so
        // never shows on the unused list or tab.
        List<Map<String, Object>> coupons = new ArrayList<>();
        coupons.add(coupon("C1", "10", "2:100-5", 1));
        coupons.add(coupon("C2", "20", "", 1));
        coupons.add(coupon("C3", "5", "", 2));
        // The backend answers coupon queries from this list. Tests that fetch it again get the
        // same list object and can add entries to it.
        host.backend.store().put("sa.coupons", coupons);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static Map<String, Object> coupon(String id, String price, String limit, int status) {
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("couponId", id);
        coupon.put("price", price);
        coupon.put("useLimit", limit);
        coupon.put("status", status);
        // Every coupon shares one fixed end time, so expiry plays no part in what is listed.
        coupon.put("endTime", 1767196800000L);
        return coupon;
    }

    /**
     * Walks every adapter position and keeps only ItemCouponListBean items. Header, footer and any
     * other row types therefore never add an entry to the result.
     */
    private static List<String> prices(Activity screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.smlv_charge_records)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ItemCouponListBean) {
                out.add(((ItemCouponListBean) item).coupons.price);
            }
        }
        return out;
    }

    @Test
    public void availableCouponsListsOnlyUnusedOnes() throws Exception {
        Activity screen = host.start(host.route("ymm://etc/etc_coupon_available"));
        assertEquals(EtcCouponListByNoUseActivity.class, screen.getClass());
        host.settle();
        // C1 and C2 show, in that order; C3, with status 2, is filtered out.
        assertEquals(List.of("10", "20"), prices(screen));
        List<String> rows = ScreenHarness.rowTexts((ListView) screen.findViewById(R.id.smlv_charge_records));
        // C1's limit of 2:100-5 produces the spend-100 text, and C2's empty limit produces the
        // any-amount text.
        assertTrue(rows.toString(), rows.contains("充值满¥100可用"));
        assertTrue(rows.toString(), rows.contains("充值任意金额可用"));

        // using a coupon without a bound card: asked to bind one first
        ListView list = screen.findViewById(R.id.smlv_charge_records);
        // Adapter positions include the list's header views, so the first coupon row sits at the
        // header count, not at 0.
        int first = list.getHeaderViewsCount();
        list.getAdapter().getView(first, null, list).findViewById(R.id.tv_go_consume).performClick();
        host.settle();
        // No card is bound yet, so the click shows a dialog instead of starting another page.
        AlertDialog bind = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(bind.isShowing());
        bind.dismiss();

        // with a bound card: the deposit home opens with the coupon's least amount to recharge
        BindCardInfo card = new BindCardInfo();
        card.cardNo = "5101230000000001";
        card.plateNumber = "川A12345";
        // Binding a card through BindCardStore is what lets the second click get past the
        // bind-card dialog.
        BindCardStore.setCurrentCard(card);
        list.getAdapter().getView(first, null, list).findViewById(R.id.tv_go_consume).performClick();
        host.settle();
        Intent deposit = shadowOf(host.app).getNextStartedActivity();
        // Other activities may be queued first, so the loop drains started intents until it finds
        // the deposit home page, or stops at null.
        while (deposit != null && !DepositHomeActivity.class.getName().equals(deposit.getComponent().getClassName())) {
            deposit = shadowOf(host.app).getNextStartedActivity();
        }
        assertTrue(deposit != null);
        // The order extra is a JSON string. Its amount of 100 is the threshold from C1's 2:100-5
        // limit, so the recharge meets the coupon's minimum.
        assertTrue(String.valueOf(deposit.getExtras()), deposit.getStringExtra("order").contains("\"amount\":\"100\""));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void moreCouponsThanAPageAreEachListedOnceAfterLoadMore() throws Exception {
        // This is the same list that seedCoupons stored, so the backend sees the additions made
        // here.
        List<Map<String, Object>> coupons = (List<Map<String, Object>>) host.backend.store().get("sa.coupons");
        List<String> expected = new ArrayList<>(List.of("10", "20"));
        // Together with C1 and C2 this makes 22 unused coupons: 20 on the first page and 2 on the
        // second. A duplicated or dropped page would break the expected order.
        for (int i = 0; i < 20; i++) {
            coupons.add(coupon("D" + i, String.valueOf(100 + i), "", 1));
            expected.add(String.valueOf(100 + i));
        }
        Activity screen = host.start(host.route("ymm://etc/etc_coupon_available"));
        // scrolled to the last coupon, the footer loads the second page (pageNum 1, 20 a page)
        ListView list = screen.findViewById(R.id.smlv_charge_records);
        // Selecting the last coupon row, before the footers, is what triggers the load of the next
        // page.
        list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        host.settle();
        // Prices 10, 20, then 100 through 119, each exactly once and in backend order.
        assertEquals(expected, prices(screen));
    }

    @Test
    public void allCouponsOpensOnTheUnusedTab() throws Exception {
        Activity screen = host.start(host.route("ymm://etc/etc_coupon_all"));
        assertEquals(EtcCouponListActivity.class, screen.getClass());
        host.settle();
        // The all-coupons page opens on the unused tab, so it lists the same two prices as the
        // available page.
        assertEquals(List.of("10", "20"), prices(screen));
    }

    @Test
    public void allCouponsLoadsAnotherTabOnlyWhenItIsChosen() throws Exception {
        Activity screen = host.start(host.route("ymm://etc/etc_coupon_all"));
        host.settle();
        // The tag follows FragmentPagerAdapter's android:switcher:<pagerId>:<position> form.
        // Position 1 is the used tab.
        EtcCouponFragment used = (EtcCouponFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_coupon + ":1");
        // The used tab's fragment exists but has not set up its view, so it has not loaded its
        // list yet.
        assertFalse(used.isSetupView());

        screen.findViewById(R.id.tv_used).performClick();
        host.settle();
        assertTrue(used.isSetupView());
        ListView list = used.getView().findViewById(R.id.smlv_charge_records);
        // C3, the only status-2 coupon, is the first row of the used tab.
        assertEquals("5", ((ItemCouponListBean) list.getAdapter().getItem(list.getHeaderViewsCount())).coupons.price);
    }
}
