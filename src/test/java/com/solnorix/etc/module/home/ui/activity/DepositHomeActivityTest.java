/*
 * Drives the stored-value card home through a ScreenHarness host that is logged in when the test
 * object is built. seed() fills the harness backend's store with two cards, three preset amounts
 * and three coupons, turns on the coupon switch, makes the wallet plug-in installable and picks
 * the OBU read way. Each test routes to the home and taps through the amount grid, the
 * custom-amount screen and the order screen, then finds the wallet's cashier in the
 * started-for-result queue. The single order record is read back through onlyOrder(), and the test
 * itself sets its status to mark it paid before the cashier's result is fed back.
 */
package com.solnorix.etc.module.home.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.common.EtcCreateOrderActivity;
import com.solnorix.etc.module.common.EtcNewBlueWriteActivity;
import com.solnorix.etc.module.home.bean.RechargeAmountBean;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.host.HostServices;
import com.solnorix.phantom.plugin.etc.R;
import com.storage.cache.CacheStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored-value card home as the plug-in opens it (ymm://etc/deposit-home): the bound card, the amounts, a
 * custom amount (an empty one is refused), the order screen with its coupons, the wallet's cashier; the order
 * stays unpaid until the test marks it paid, and only a paid order goes on to the write screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositHomeActivityTest {

    /**
     * The first seeded card; the tests expect the home to take it as the bound card, so it is
     * checked against the masked number on screen, BindCardStore's order info and the stored
     * order.
     */
    static final String CARD = "5101230000000001";
    /**
     * A new harness is built for every test instance, and login() is chained so every screen in
     * this class opens for a logged-in user.
     */
    private final ScreenHarness host = new ScreenHarness().login();

    @Before
    public void seed() {
        // Two cards are seeded but only the first is ever expected, in the header, the order info
        // and the created order.
        List<Map<String, Object>> cards = new ArrayList<>();
        cards.add(ScreenHarness.card(CARD, "川A12345", "张三"));
        cards.add(ScreenHarness.card("5101230000000002", "川B54321", "李四"));
        host.backend.store().put("sa.cards", cards);
        // Preset amounts are kept as strings and shown in this order, so grid position 2 is 500
        // and the other-amount cell comes after them as the last cell.
        List<Object> amounts = new ArrayList<>();
        amounts.add("100");
        amounts.add("200");
        amounts.add("500");
        host.backend.store().put("sa.amounts", amounts);
        List<Map<String, Object>> coupons = new ArrayList<>();
        // Coupons differ only in id, price and useLimit; for a 300 order the test expects C1 then
        // C2 to be offered, in seeding order, and C3 left out.
        coupons.add(coupon("C1", "10", "2:100-10"));
        coupons.add(coupon("C2", "5", ""));
        coupons.add(coupon("C3", "30", "2:1000-30"));
        host.backend.store().put("sa.coupons", coupons);
        // The cashier lookup below filters on this wallet package name, and couponList is asserted
        // in the pay params, so both of these settings are needed before any screen opens.
        HostServices.putOnlineConfig("etc_support_coupon", "true");
        HostServices.addInstallablePlugin("com.solnorix.phantom.plugin.wallet");
        // a Juli OBU was chosen before: paid orders go to the Bluetooth write screen
        ReadCardWayHelper.useObuReadWay();
        CacheStore.putString("ObuDevice", "JU_LI");
    }

    @After
    public void tearDown() {
        // Closes the harness after each test, so every test starts from its own seeded store.
        host.close();
    }

    /**
     * Builds one coupon in the shape the backend store keeps; status is always 1 and every coupon
     * gets the same endTime, so only id, price and useLimit tell them apart.
     */
    private static Map<String, Object> coupon(String id, String price, String limit) {
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("couponId", id);
        coupon.put("price", price);
        coupon.put("useLimit", limit);
        coupon.put("status", 1);
        coupon.put("endTime", 1767196800000L);
        return coupon;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> onlyOrder() {
        // sa.orders is a map of order records (an unchecked cast). Asserting exactly one entry
        // also proves that a second trip to the order screen reused the unpaid order instead of
        // creating another.
        Map<String, Map<String, Object>> orders = (Map<String, Map<String, Object>>) host.backend.store().get("sa.orders");
        assertEquals(1, orders.size());
        return orders.values().iterator().next();
    }

    private ShadowActivity.IntentForResult cashier(Activity screen) {
        // A one-element array lets the lambda handed to host.await store its find, since a lambda
        // can only capture effectively final locals.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        host.await(() -> {
            // the started-for-result queue is shared by every page: skip to the wallet's
            ShadowActivity.IntentForResult next;
            // Each pass takes entries off the shared queue until the wallet's appears; entries
            // from other pages met before it are consumed, and the loop stops at the match so
            // later entries stay queued.
            while (found[0] == null && (next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null
                        && "com.solnorix.phantom.plugin.wallet".equals(next.intent.getComponent().getPackageName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // Null when no wallet start was found; callers assert it is non-null.
        return found[0];
    }

    @Test
    public void customAmountIsOrderedWithCouponsAndOnlyAPaidOrderGoesOnToWriting() throws Exception {
        // host.route resolves the deep link to the intent it would start, and host.start builds
        // that activity.
        Activity home = host.start(host.route("ymm://etc/deposit-home"));
        assertEquals(DepositHomeActivity.class, home.getClass());
        List<String> texts = ScreenHarness.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("川A12345"));
        String cardText = ((TextView) home.findViewById(R.id.tv_card_no)).getText().toString();
        // The number is masked on screen: the text must end in the last four digits (0001) yet
        // never contain the full 16-digit number.
        assertTrue(cardText, cardText.endsWith("0001") && !cardText.contains(CARD));

        GridView grid = home.findViewById(R.id.gv_amount);
        List<String> cells = ScreenHarness.rowTexts(grid);
        // Three presets plus the other-amount label make four cells, and the custom cell is the
        // last one, which the next tap relies on.
        assertTrue(cells.toString(), cells.containsAll(List.of("100", "200", "500", home.getString(R.string.other_amount))));

        // the "other amount" cell asks for the amount
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CustomAmountActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The home starts the custom screen for a result under request code 10000; the amount is
        // later delivered back under the same intent.
        assertEquals(10000, ask.requestCode);

        // Robolectric only records the start, so the custom screen is built here from the recorded
        // intent.
        Activity custom = host.start(ask.intent);
        EditText money = custom.findViewById(R.id.et_money);
        custom.findViewById(R.id.tv_summit).performClick();
        assertFalse("an empty amount is refused", custom.isFinishing());
        money.setText("150");
        // A tap on the same view too soon after the last one is dropped, so the last-tap record is
        // cleared before each repeated tap on the submit button.
        ScreenHarness.forgetLastTap(custom.findViewById(R.id.tv_summit));
        custom.findViewById(R.id.tv_summit).performClick();
        assertFalse("an amount that is not whole hundreds is refused", custom.isFinishing());
        money.setText("300");
        ScreenHarness.forgetLastTap(custom.findViewById(R.id.tv_summit));
        custom.findViewById(R.id.tv_summit).performClick();
        assertTrue(custom.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());
        Intent amount = shadowOf(custom).getResultIntent();
        assertEquals("300", amount.getStringExtra("recharge_custom_amount"));

        // the amount comes back to the home, which opens the order for the bound card
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, amount);
        // Receiving the amount makes the home start the order screen at once and fill
        // BindCardStore's order info with the bound card and the amount, which the order screen
        // reads.
        Intent orderIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(EtcCreateOrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        assertEquals(CARD, BindCardStore.getOrderInfo().cardNo);
        assertEquals("300", BindCardStore.getOrderInfo().amount);

        Activity order = host.start(orderIntent);
        order.findViewById(R.id.img_agreement_check).performClick();
        order.findViewById(R.id.tv_order_pay).performClick();
        // The order screen may start other pages for a result before the wallet, so the cashier is
        // looked up by its package name.
        ShadowActivity.IntentForResult pay = cashier(order);
        assertNotNull("the wallet's cashier opens", pay);
        // 0x2710 is 10000 written in hex; the intent itself is printed as the failure message.
        assertEquals(String.valueOf(pay.intent), 0x2710, pay.requestCode);
        // pay_params is a JSON string, and its outOrderNo must equal the tradeNo of the one stored
        // order, tying the payment to that record.
        JSONObject params = new JSONObject(pay.intent.getStringExtra("pay_params"));
        Map<String, Object> created = onlyOrder();
        assertEquals(created.get("tradeNo"), params.getString("outOrderNo"));
        JSONArray offered = params.getJSONArray("couponList");
        assertEquals("the coupons usable for 300 are offered", 2, offered.length());
        assertEquals("C1", offered.getJSONObject(0).getString("couponId"));
        assertEquals("C2", offered.getJSONObject(1).getString("couponId"));

        // the wallet comes back without paying: nothing is written
        shadowOf(order).receiveResult(pay.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled payment closes the order screen; started() drains the queue to show that no
        // write screen began, and the stored order keeps status 0.
        assertTrue(order.isFinishing());
        assertFalse(started(order).contains(EtcNewBlueWriteActivity.class.getName()));
        assertEquals(0, ((Number) onlyOrder().get("status")).intValue());

        // the order screen again: the unpaid order is offered, paid in the wallet, and writing starts
        Activity again = host.start(new Intent(home, EtcCreateOrderActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_order_pay_tip).getVisibility());
        ScreenHarness.forgetLastTap(again.findViewById(R.id.tv_pay_tip_ok)); // the wallet refuses a second start within two seconds
        again.findViewById(R.id.tv_pay_tip_ok).performClick();
        ShadowActivity.IntentForResult payAgain = cashier(again);
        assertNotNull(payAgain);
        assertEquals(created.get("tradeNo"), new JSONObject(payAgain.intent.getStringExtra("pay_params")).getString("outOrderNo"));
        // The test plays the backend here: status 1 marks the stored order paid before the
        // wallet's RESULT_OK arrives.
        onlyOrder().put("status", 1);
        // The wallet's result carries a channel extra; with the order paid, the screen moves on to
        // the Bluetooth write screen.
        shadowOf(again).receiveResult(payAgain.intent, Activity.RESULT_OK, new Intent().putExtra("channel", "钱包"));
        assertTrue(started(again).contains(EtcNewBlueWriteActivity.class.getName()));
        // The write screen gets the paid order's tradeNo through BindCardStore's order info.
        assertEquals(created.get("tradeNo"), BindCardStore.getOrderInfo().orderId);
    }

    @Test
    public void presetAmountOrdersForTheBoundCard() throws Exception {
        Activity home = host.start(host.route("ymm://etc/deposit-home"));
        GridView grid = home.findViewById(R.id.gv_amount);
        // Position 2 holds the RechargeAmountBean of the third preset, 500.
        assertEquals("500", ((RechargeAmountBean) grid.getAdapter().getItem(2)).rechargeAmount);
        // A preset cell goes straight to the order screen, with no custom-amount step and no
        // result to feed back.
        grid.getAdapter().getView(2, null, grid).performClick();

        Intent orderIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(EtcCreateOrderActivity.class.getName(), orderIntent.getComponent().getClassName());
        Activity order = host.start(orderIntent);
        order.findViewById(R.id.img_agreement_check).performClick();
        order.findViewById(R.id.tv_order_pay).performClick();
        assertNotNull("the wallet's cashier opens", cashier(order));
        // The created order carries the bound card and the chosen amount; String.valueOf lets the
        // amount compare as text whichever type the store keeps.
        assertEquals(CARD, onlyOrder().get("cardNo"));
        assertEquals("500", String.valueOf(onlyOrder().get("amount")));
    }

    /** The screens started since the last look (the queue is shared by every page). */
    private static List<String> started(Activity screen) {
        // Drains every queued start and keeps the component class names; intents with no component
        // are skipped, and the queue is left empty, so a second call only sees newer starts.
        List<String> out = new ArrayList<>();
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                out.add(next.getComponent().getClassName());
            }
        }
        return out;
    }

    private static List<String> texts(Activity screen) {
        return ScreenHarness.texts(screen.getWindow().getDecorView());
    }
}
