/*
 * Tests the debit card home flows opened from routed urls. These cover which home the transform
 * route picks, the notices and entry icons of an opened card, and a card-exchange application
 * moving from receipt through activation to writing the new card. They also cover a receipt
 * attempt on an application changed in the meantime and the one-time upgrade popup. Each test
 * seeds "sa.", "debit." and "cancel." entries in the fake backend, starts the route through the
 * harness and reads the resulting views, dialogs and toasts. Teardown clears the shared order
 * values before closing the harness.
 */
package com.solnorix.etc.module.home.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.solnorix.etc.ktx.ViewModelExtKt;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.cancelcard.apply.CancelActiveCardGuideActivity;
import com.solnorix.etc.module.common.viewmodel.DebitOrderViewModel;
import com.solnorix.etc.module.debitcard.apply.DebitOpenWriteCardActivity;
import com.solnorix.etc.widget.CardUpdatePopDialog;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DebitCardHomeActivityTest {

    private final ScreenHarness host = new ScreenHarness().login();

    @After
    public void tearDown() {
        // the order bars' view models are the plug-in's, kept from one page to the next
        DebitOrderViewModel orders = ViewModelExtKt.getViewModel(DebitOrderViewModel.class);
        // Clearing both values keeps one test's order or receipt result from appearing on the next
        // test's home.
        orders.getDebitCardOrder().setValue(null);
        orders.getConfirmReceiveResult().setValue(null);
        host.close();
    }

    /**
     * Seeds the default card type reply; the type together with haveOrder decides where the
     * transform route leads.
     */
    private void defaultCardType(String type, boolean haveOrder) {
        Map<String, Object> bean = new HashMap<>();
        bean.put("defaultCardType", type);
        bean.put("haveOrder", haveOrder);
        host.backend.store().put("sa.defaultCardType", bean);
    }

    @Test
    public void transformPicksTheDebitHomeOnlyForADebitCardWithAnOrder() throws Exception {
        defaultCardType("CREDIT_CARD", true);
        // The transform page only makes a choice and finishes, so the chosen page is read from its
        // next started intent.
        Activity transform = host.start(host.route("ymm://etc/etc_transform"));
        assertTrue(transform.isFinishing());
        Intent next = shadowOf(transform).getNextStartedActivity();
        assertEquals(DebitCardHomeActivity.class.getName(), next.getComponent().getClassName());

        defaultCardType("CREDIT_CARD", false);
        Activity apply = host.start(host.route("ymm://etc/etc_transform"));
        assertTrue(apply.isFinishing());
        Intent web = shadowOf(apply).getNextStartedActivity();
        // Without an order, the next page, if one is started, must be anything but the debit home.
        assertTrue(web == null || !DebitCardHomeActivity.class.getName().equals(web.getComponent().getClassName()));
    }

    @Test
    public void debitHomeShowsTheNoticesAndEntriesOfAnOpenedDebitCard() throws Exception {
        Map<String, Object> status = new HashMap<>();
        status.put("status", "1");
        // Credit status "1" is the state in which this test expects the opened-card notices and
        // entries.
        host.backend.store().put("sa.creditStatus", status);
        List<Map<String, Object>> notices = new ArrayList<>();
        notices.add(notice("本月账单已出"));
        notices.add(notice("春节期间高速免费"));
        host.backend.store().put("sa.notices", notices);
        List<Map<String, Object>> icons = new ArrayList<>();
        icons.add(icon("账单", "ymm://etc/etc-debit-card-bill-home"));
        icons.add(icon("发票", "ymm://etc/invoice-home"));
        host.backend.store().put("sa.debitIcons", icons);

        Activity home = host.start(host.route("ymm://etc/debit_home"));
        assertEquals(DebitCardHomeActivity.class, home.getClass());
        TextView notice = home.findViewById(R.id.tv_notice_info);
        // Each notice is followed by two spaces, including the last one.
        assertEquals("本月账单已出  春节期间高速免费  ", notice.getText().toString());
        GridView entries = home.findViewById(R.id.gv_debit_icon_list);
        assertEquals(View.VISIBLE, entries.getVisibility());
        // The entry names are expected in the order they were stored.
        assertEquals(List.of("账单", "发票"), ScreenHarness.rowTexts(entries));
    }

    /** A card-exchange application in the given state: its new card is open order OP2001, its old card is held. */
    private Map<String, Object> application(int status) {
        Map<String, Object> newCard = new HashMap<>();
        newCard.put("vanNumber", "贵A12345");
        newCard.put("vanPlateColor", "0");
        newCard.put("creditChannel", "3");
        newCard.put("writeStatus", "1");
        // Mutable copies are stored so the flow can change them; the later check expects
        // cancel.cards to end up empty.
        host.backend.store().put("debit.openOrders", new HashMap<>(Map.of("OP2001", newCard)));
        Map<String, Object> oldCard = new HashMap<>();
        oldCard.put("cardNo", "52011234567890123456");
        oldCard.put("motorCard", "贵A12345");
        host.backend.store().put("cancel.cards", new ArrayList<>(List.of(oldCard)));
        Map<String, Object> application = new HashMap<>();
        application.put("orderId", "AP1001");
        application.put("orderStatus", status);
        application.put("vanNumber", "贵A12345");
        application.put("vanPlateColor", 1);
        application.put("openOrderId", "OP2001");
        application.put("otherProvince", 1);
        application.put("cancelCardNo", "52011234567890123456");
        // Returns the application map so a test can change its status after the home has loaded.
        host.backend.store().put("cancel.applications", new ArrayList<>(List.of(application)));
        return application;
    }

    @Test
    public void aSentCardIsReceivedThenWrittenAfterTheOldCardIsCancelled() throws Exception {
        // Status 5 puts the application at the receipt step: the receipt bar shows and the
        // activation bar is hidden.
        application(5);
        Activity home = host.start(host.route("ymm://etc/debit_home"));
        View receipt = home.findViewById(R.id.ll_confirm_bottom);
        View activation = home.findViewById(R.id.ll_active_bottom);
        List<String> shown = ScreenHarness.texts(receipt);
        assertTrue(shown.toString(), shown.contains("记账卡收货") && shown.contains("确认收货"));
        assertEquals(View.GONE, activation.getVisibility());

        ScreenHarness.forgetLastTap(receipt);
        receipt.performClick();
        host.settle();
        // After the receipt, that bar hides and the activation bar takes its place.
        assertEquals(View.GONE, receipt.getVisibility());
        shown = ScreenHarness.texts(activation);
        assertTrue(shown.toString(), shown.contains("记账卡激活") && shown.contains("开始激活"));

        ScreenHarness.forgetLastTap(activation);
        activation.performClick();
        Activity guide = host.next(home, CancelActiveCardGuideActivity.class);
        guide.findViewById(R.id.tvStep2Action).performClick();
        host.settle();
        // The guide's step-two action opens an alert whose positive button leads to writing the
        // new card.
        Button activate = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("激活新卡", activate.getText().toString());
        activate.performClick();
        host.settle();
        Activity write = host.next(guide, DebitOpenWriteCardActivity.class);
        host.settle();
        // the old card is cancelled, then the new card's order is fetched and its plate checked
        assertEquals(List.of(), host.backend.store().get("cancel.cards"));
        assertTrue(write.findViewById(R.id.btn_one_key).isEnabled());
    }

    @Test
    public void anApplicationReceivedMeanwhileIsNotReceivedAgain() throws Exception {
        Map<String, Object> application = application(5);
        Activity home = host.start(host.route("ymm://etc/debit_home"));
        View receipt = home.findViewById(R.id.ll_confirm_bottom);
        assertEquals(View.VISIBLE, receipt.getVisibility());

        // received on another device while this page showed it
        application.put("orderStatus", 6);
        ScreenHarness.forgetLastTap(receipt);
        receipt.performClick();
        host.settle();
        // The receipt is refused for the changed status, and the page reports it with this toast.
        assertEquals("确认收货失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradePopupShowsOnceForAMarkedCardUntilItIsTapped() throws Exception {
        // Marks the card for upgrade so the home shows the popup.
        host.backend.store().put("debit.upgradeMarked", Boolean.TRUE);
        host.start(host.route("ymm://etc/debit_home"));
        List<CardUpdatePopDialog> shown = upgradePopups();
        assertEquals(1, shown.size());
        CardUpdatePopDialog popup = shown.get(0);
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.ll_bg_pic).performClick();
        host.settle();
        assertFalse(popup.isShowing());

        // the tap is recorded: the reopened home shows no popup
        host.start(host.route("ymm://etc/debit_home"));
        // getShownDialogs keeps every dialog shown during the test, so a count still at 1 means
        // the reopened home added no popup.
        assertEquals(1, upgradePopups().size());
    }

    /**
     * Filters the recorded dialogs down to upgrade popups.
     */
    private static List<CardUpdatePopDialog> upgradePopups() {
        List<CardUpdatePopDialog> out = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CardUpdatePopDialog) {
                out.add((CardUpdatePopDialog) dialog);
            }
        }
        return out;
    }

    private static Map<String, Object> notice(String content) {
        Map<String, Object> n = new HashMap<>();
        n.put("content", content);
        return n;
    }

    /**
     * The tag is set to the same text as the name.
     */
    private static Map<String, Object> icon(String name, String router) {
        Map<String, Object> n = new HashMap<>();
        n.put("name", name);
        n.put("router", router);
        n.put("tag", name);
        return n;
    }
}
