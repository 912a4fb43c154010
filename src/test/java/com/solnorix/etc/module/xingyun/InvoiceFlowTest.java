/*
 * Walks the xingyun invoice pages with a logged-in ScreenHarness whose Backend store setUp fills
 * with an agreement, one bound card under a company title and three trips in the first month of
 * MonthListBuilder's list. Each test opens the invoice home through EtcRouter2, then follows pages
 * with nextStarted(), which skips intents without a component and hands the next explicit start to
 * host.next; backend answers are waited for with host.await. Tests read and change the store's
 * maps directly, both to check what the pages sent and to play the backend's part, as when
 * postPayStatus is set before the wallet result is fed back. Repeated taps on one view clear the
 * last-tap record first.
 */
package com.solnorix.etc.module.xingyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.host.HostServices;
import com.solnorix.etc.module.xingyun.date.MonthListBuilder;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.phantom.plugin.etc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * Route xingyun_invoice_home: the invoice platform is authorised by SMS, then the trips of a month
 * of a card are chosen and applied for; a mailed invoice waits for its postage until the wallet pays it.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceFlowTest {

    /**
     * The seeded card; every trip built by trip() belongs to it unless the caller changes cardNo.
     */
    private static final String CARD_NO = "52011234567890123456";
    /**
     * Known to the issuer through invoice.issued but not yet added; only the add-card test uses
     * it.
     */
    private static final String NEW_CARD_NO = "52019876543210987654";
    private final ScreenHarness host = new ScreenHarness().login();
    private final Backend backend = host.backend;
    private String month;

    @Before
    public void setUp() {
        // Taken from the same month list the trips page builds, so the seeded trips fall in the
        // month that page asks for first; it must be set before trip() is called, since trip()
        // stamps it on each trip.
        month = MonthListBuilder.buildMonthList().get(0).key;
        List<Object> protocols = new ArrayList<>();
        Map<String, Object> protocol = new HashMap<>();
        protocol.put("name", "Invoice service agreement");
        protocol.put("url", "https://invoice.example/agreement");
        protocols.add(protocol);
        backend.store().put("invoice.protocols", protocols);
        // The card already carries title T1 with its tax number, so tv_operate opens its trips
        // instead of the title-link page.
        List<Object> cards = new ArrayList<>();
        Map<String, Object> card = new HashMap<>();
        card.put("cardNo", CARD_NO);
        card.put("cardName", "Qiantong card");
        card.put("plateNumber", "贵A12345");
        card.put("userType", "1");
        card.put("isBind", "1");
        card.put("titleId", "T1");
        card.put("titleName", "Zhang San Transport Ltd");
        card.put("taxNum", "91520100MA6DKXXX0A");
        cards.add(card);
        backend.store().put("invoice.cards", cards);
        // The fees add up to 7500, which the card list shows as 75.0 (divided by a hundred); the
        // first two add up to 6000, shown as 60 on the apply page.
        List<Object> trips = new ArrayList<>();
        trips.add(trip("TR1", "Guiyang E", "Zunyi W", "4500"));
        trips.add(trip("TR2", "Zunyi W", "Tongzi", "1500"));
        trips.add(trip("TR3", "Tongzi", "Zunyi W", "1500"));
        backend.store().put("invoice.trips", trips);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Builds a trip on CARD_NO in the current month under title T1; callers change only the
     * stations, the fee and, once, the card.
     */
    private Map<String, Object> trip(String tradeId, String in, String out, String fee) {
        Map<String, Object> trip = new HashMap<>();
        trip.put("tradeId", tradeId);
        trip.put("cardNo", CARD_NO);
        trip.put("month", month);
        trip.put("enStationName", in);
        trip.put("exStationName", out);
        trip.put("exTime", "2026-11-05 10:20:00");
        trip.put("fee", fee);
        trip.put("titleId", "T1");
        trip.put("titleName", "Zhang San Transport Ltd");
        trip.put("taxNum", "91520100MA6DKXXX0A");
        return trip;
    }

    /**
     * Opens the route from the application context and turns the started intent into a resumed
     * activity with Robolectric's setup(), not through host.start.
     */
    private static InvoiceMainActivity openHome() {
        Application app = RuntimeEnvironment.getApplication();
        EtcRouter2.openUrl(app, "ymm://etc/xingyun_invoice_home");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(InvoiceMainActivity.class, started).setup().get();
    }

    /** taps 开票 on the invoice home and waits for the card list to show its one card */
    private IssueCardListActivity openCardList(InvoiceMainActivity home) {
        // The card list only opens when a ticket is held, so callers first seed invoice.ticket or
        // earn one through the SMS authorisation.
        home.findViewById(R.id.ll_kaipiao).performClick();
        IssueCardListActivity cardList = nextStarted(home, IssueCardListActivity.class);
        ListView cards = cardList.findViewById(R.id.lv_card_list);
        // Waits until the adapter exists and lists the single seeded card.
        host.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        return cardList;
    }

    @Test
    public void authoriseBySmsThenApplyForTripsOfAMonth() {
        InvoiceMainActivity home = openHome();
        host.settle();
        // without a ticket the invoice entry asks for the platform's authorisation first
        home.findViewById(R.id.ll_kaipiao).performClick();
        // Without a stored ticket the entry starts the authorisation page instead of the card
        // list.
        XingyunAuthActivity auth = nextStarted(home, XingyunAuthActivity.class);
        // The phone number arrives masked with stars; waiting for them means the page has loaded
        // the user's number.
        host.await(() -> auth.findViewById(R.id.tv_phone_number) != null
                && ((TextView) auth.findViewById(R.id.tv_phone_number)).getText().toString().contains("****"));
        auth.findViewById(R.id.tv_send_verify_code).performClick();
        // The backend keeps the code it sent under invoice.smsCode, and the test types that same
        // code back.
        host.await(() -> backend.store().get("invoice.smsCode") != null);
        ((EditText) auth.findViewById(R.id.et_verify_code)).setText(String.valueOf(backend.store().get("invoice.smsCode")));

        // the agreement must be accepted
        auth.findViewById(R.id.tv_confirm_verify_code).performClick();
        // The first confirm is refused with a toast because the agreement box is not yet ticked.
        assertEquals(auth.getString(R.string.toast_agree_protocol), ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.fl_agreement_select).performClick();
        auth.findViewById(R.id.tv_confirm_verify_code).performClick();
        host.await(auth::isFinishing);
        // A ticket is created in the store, and the page keeps the same value in TicketIdStore.
        assertNotNull(backend.store().get("invoice.ticket"));
        assertEquals(String.valueOf(backend.store().get("invoice.ticket")), TicketIdStore.getTicketId(auth));

        // the card, then its trips of the month
        ScreenHarness.forgetLastTap(home.findViewById(R.id.ll_kaipiao));
        IssueCardListActivity cardList = openCardList(home);
        ListView cards = cardList.findViewById(R.id.lv_card_list);
        View cardRow = cards.getAdapter().getView(0, null, cards);
        // the card shows what its trips not yet invoiced come to
        assertEquals(cardList.getString(R.string.open_invoice_money_desc, "75.0"),
                ((TextView) cardRow.findViewById(R.id.tv_make_invoice_money)).getText().toString());
        cardRow.findViewById(R.id.tv_operate).performClick();
        TransRecordSelectActivity records = nextStarted(cardList, TransRecordSelectActivity.class);
        ListView trips = records.findViewById(R.id.smlv_charge_records);
        host.await(() -> trips.getAdapter() != null
                && trips.getAdapter().getCount() - trips.getHeaderViewsCount() - trips.getFooterViewsCount() == 3);
        // what the card may still be invoiced for comes in its own request: until it has, any choice is over it
        host.await(() -> records.getAmount() > 0);

        // nothing chosen yet
        records.findViewById(R.id.tv_go_issue).performClick();
        assertEquals(records.getString(R.string.toast_consume_no_selected), ShadowToast.getTextOfLatestToast());
        // The trip rows come after the list's header views, so the first trip's position is the
        // header count; that position is also passed as the row id.
        int first = trips.getHeaderViewsCount();
        trips.performItemClick(trips.getAdapter().getView(first, null, trips), first, first);
        trips.performItemClick(trips.getAdapter().getView(first + 1, null, trips), first + 1, first + 1);
        // With TR1 and TR2 chosen, the apply page shows 60, from 4500 + 1500 = 6000.
        records.findViewById(R.id.tv_go_issue).performClick();
        XingyunSubmitApplyActivity apply = nextStarted(records, XingyunSubmitApplyActivity.class);
        assertTrue(((TextView) apply.findViewById(R.id.tv_invoice_money)).getText().toString().contains("60"));

        // a malformed e-mail is refused, a good one goes with the application
        EditText email = apply.findViewById(R.id.et_email);
        // An address with nothing after the "@" is refused with a toast and the application stays
        // open.
        email.setText("zhang@");
        apply.findViewById(R.id.tv_btn_pay).performClick();
        assertEquals(apply.getString(R.string.toast_error_email), ShadowToast.getTextOfLatestToast());
        email.setText("zhang@example.com");
        ScreenHarness.forgetLastTap(apply.findViewById(R.id.tv_btn_pay));
        apply.findViewById(R.id.tv_btn_pay).performClick();
        host.await(apply::isFinishing);
        // invoice.applies is a map of application records; exactly one must exist, for two
        // invoices totalling 6000.
        Map<?, ?> applies = (Map<?, ?>) backend.store().get("invoice.applies");
        assertEquals(1, applies.size());
        Map<?, ?> applied = (Map<?, ?>) applies.values().iterator().next();
        assertEquals("2", applied.get("invoiceNum"));
        assertEquals("6000", applied.get("invoiceAmount"));

        // the history, the application's detail, its invoices sent to an e-mail and browsed
        ScreenHarness.forgetLastTap(home.findViewById(R.id.ll_invoice_history));
        home.findViewById(R.id.ll_invoice_history).performClick();
        InvoiceHistoryActivity history = nextStarted(home, InvoiceHistoryActivity.class);
        ListView historyList = history.findViewById(R.id.lv_invoice_history);
        host.await(() -> historyList.getAdapter() != null && historyList.getAdapter().getCount() == 1);
        View row = historyList.getAdapter().getView(0, null, historyList);
        assertTrue(((TextView) row.findViewById(R.id.tv_plate_number)).getText().toString().contains("贵A12345"));
        // The history row's first button reads "see detail" for this application, and tapping it
        // opens the detail page.
        assertEquals(history.getString(R.string.text_see_detail), ((TextView) row.findViewById(R.id.tv_applyitem_btn1)).getText().toString());
        row.findViewById(R.id.tv_applyitem_btn1).performClick();
        XingYunApplyDetailActivity detail = nextStarted(history, XingYunApplyDetailActivity.class);
        TextView sendToEmail = detail.findViewById(R.id.tv_btn_1);
        // The detail page loads on its own; the first button's text turning into send-to-email
        // marks it as ready.
        host.await(() -> detail.getString(R.string.title_send_to_email).equals(sendToEmail.getText().toString()));
        // issued to the card's company title: its tax number shows
        TextView taxNo = detail.findViewById(R.id.v_invoice_title).findViewById(R.id.tv_invoice_taxno);
        assertEquals("91520100MA6DKXXX0A", taxNo.getText().toString());
        sendToEmail.performClick();
        host.settle();
        // The send-to-email tap opens an AlertDialog whose content view is the address EditText.
        AlertDialog mailDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(mailDialog);
        EditText mailInput = (EditText) shadowOf(mailDialog).getView();
        mailInput.setText("zhang-at-example.com");
        // An address without "@" is refused with a toast while the same dialog and input stay in
        // use for the second try.
        mailDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(detail.getString(R.string.toast_email_error_tip), ShadowToast.getTextOfLatestToast());
        mailInput.setText("finance@example.com");
        mailDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend records the address under sentTo on the applied record, which the test
        // holds.
        host.await(() -> "finance@example.com".equals(applied.get("sentTo")));
        ScreenHarness.forgetLastTap(detail.findViewById(R.id.tv_btn_2));
        detail.findViewById(R.id.tv_btn_2).performClick();
        XingyunInvoiceBrowseActivity browse = nextStarted(detail, XingyunInvoiceBrowseActivity.class);
        ViewPager invoices = browse.findViewById(R.id.vp_invoices);
        // Two invoices in the application give two pager pages.
        host.await(() -> invoices.getAdapter() != null && invoices.getAdapter().getCount() == 2);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mailedInvoiceWaitsForItsPostageUntilTheWalletPaysIt() {
        // With a ticket stored up front, the invoice entry goes straight to the card list with no
        // SMS step.
        backend.store().put("invoice.ticket", "TK-1");
        HostServices.addInstallablePlugin("com.solnorix.phantom.plugin.wallet");
        InvoiceMainActivity home = openHome();
        host.settle();
        IssueCardListActivity cardList = openCardList(home);
        ListView cards = cardList.findViewById(R.id.lv_card_list);
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.tv_operate).performClick();
        TransRecordSelectActivity records = nextStarted(cardList, TransRecordSelectActivity.class);
        ListView trips = records.findViewById(R.id.smlv_charge_records);
        host.await(() -> trips.getAdapter() != null
                && trips.getAdapter().getCount() - trips.getHeaderViewsCount() - trips.getFooterViewsCount() == 3);
        host.await(() -> records.getAmount() > 0);
        int first = trips.getHeaderViewsCount();
        // Only TR1 is chosen in this test.
        trips.performItemClick(trips.getAdapter().getView(first, null, trips), first, first);
        records.findViewById(R.id.tv_go_issue).performClick();
        XingyunSubmitApplyActivity apply = nextStarted(records, XingyunSubmitApplyActivity.class);

        // mailed: the application waits while the wallet's cashier takes the postage
        apply.findViewById(R.id.iv_switch_mail).performClick();
        ((EditText) apply.findViewById(R.id.et_receiver_name)).setText("Zhang San");
        ((EditText) apply.findViewById(R.id.et_receiver_tel)).setText("13800000000");
        ((TextView) apply.findViewById(R.id.tv_receiver_region)).setText("Guizhou Guiyang");
        ((EditText) apply.findViewById(R.id.et_receiver_detail_addr)).setText("1 Station Road");
        // Submitting a mailed application creates it in the store and starts the cashier for the
        // postage.
        apply.findViewById(R.id.tv_btn_pay).performClick();
        ShadowActivity.IntentForResult[] cashier = new ShadowActivity.IntentForResult[1];
        host.await(() -> {
            ShadowActivity.IntentForResult next;
            // For-result starts are drained until one carries pay_params; any others met before it
            // are dropped. Here the match is on the extra, not on a package name.
            while (cashier[0] == null && (next = shadowOf(apply).getNextStartedActivityForResult()) != null) {
                cashier[0] = next.intent.hasExtra("pay_params") ? next : null;
            }
            return cashier[0] != null;
        });
        ShadowActivity.IntentForResult pay = cashier[0];
        assertNotNull("the wallet's cashier opens", pay);
        Map<?, ?> applies = (Map<?, ?>) backend.store().get("invoice.applies");
        Map<String, Object> applied = (Map<String, Object>) applies.values().iterator().next();
        // realApplyStatus stays 0 while the postage is unpaid, and pay_params names the postage
        // order as "PT-" followed by the application's orderId.
        assertEquals("0", applied.get("realApplyStatus"));
        assertTrue(pay.intent.getStringExtra("pay_params").contains("PT-" + applied.get("orderId")));

        // the wallet paid it: the history shows it issued
        applied.put("postPayStatus", "1");
        shadowOf(apply).receiveResult(pay.intent, Activity.RESULT_OK, new Intent());
        host.await(apply::isFinishing);
        ScreenHarness.forgetLastTap(home.findViewById(R.id.ll_invoice_history));
        home.findViewById(R.id.ll_invoice_history).performClick();
        InvoiceHistoryActivity history = nextStarted(home, InvoiceHistoryActivity.class);
        ListView historyList = history.findViewById(R.id.lv_invoice_history);
        host.await(() -> historyList.getAdapter() != null && historyList.getAdapter().getCount() == 1);
        View row = historyList.getAdapter().getView(0, null, historyList);
        assertEquals(history.getString(R.string.text_see_detail), ((TextView) row.findViewById(R.id.tv_applyitem_btn1)).getText().toString());
        // With the postage paid, the record's realApplyStatus has moved to 2.
        assertEquals("2", applied.get("realApplyStatus"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void companyTitleIsAddedAndEditedAsCompany() {
        backend.store().put("invoice.ticket", "TK-1");
        InvoiceMainActivity home = openHome();
        host.settle();
        home.findViewById(R.id.ll_taitou).performClick();
        XingyunTaitouListActivity list = nextStarted(home, XingyunTaitouListActivity.class);
        ListView rows = list.findViewById(R.id.lv_tiatou);
        host.await(() -> rows.getAdapter() != null);
        // With no titles stored, the list shows its empty-state add button.
        list.findViewById(R.id.tv_empty_add_title).performClick();
        XingyunAddTaitouActivity add = nextStarted(list, XingyunAddTaitouActivity.class);
        ((EditText) add.findViewById(R.id.et_taitou_company)).setText("遵义顺达货运有限公司");
        ((EditText) add.findViewById(R.id.et_tax_number)).setText("91520300MA6H8K2Q7X");
        add.findViewById(R.id.tv_btn_add).performClick();
        host.await(add::isFinishing);
        Map<String, Object> stored = ((List<Map<String, Object>>) backend.store().get("invoice.titles")).get(0);
        assertEquals("遵义顺达货运有限公司", stored.get("name"));
        // titleType "2" is how the store marks a company title, the same value title() writes.
        assertEquals("2", stored.get("titleType"));
        assertEquals("91520300MA6H8K2Q7X", stored.get("taxNum"));

        // listed again, its edit page shows it as a company title with its tax number
        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        host.await(() -> rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_edit_taitou).performClick();
        XingyunEditTaitouActivity edit = nextStarted(list, XingyunEditTaitouActivity.class);
        // The tax-number row is visible only for a company title here.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_tax_number).getVisibility());
        assertEquals("91520300MA6H8K2Q7X", ((TextView) edit.findViewById(R.id.tv_tax_number)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void titleLinkedToACardShowsOnItAndCountsIt() {
        backend.store().put("invoice.ticket", "TK-1");
        // The card's title fields are removed, so it has no title and tv_operate starts the
        // title-link page rather than the trips page.
        Map<String, Object> card = ((List<Map<String, Object>>) backend.store().get("invoice.cards")).get(0);
        card.remove("titleId");
        card.remove("titleName");
        List<Object> titles = new ArrayList<>();
        titles.add(title("T7", "Li Si Logistics", "91520100MA6DKYYY1B"));
        backend.store().put("invoice.titles", titles);
        InvoiceMainActivity home = openHome();
        host.settle();
        IssueCardListActivity cardList = openCardList(home);
        ListView cards = cardList.findViewById(R.id.lv_card_list);
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.tv_operate).performClick();
        XingyunLinkTitleActivity link = nextStarted(cardList, XingyunLinkTitleActivity.class);
        ListView choices = link.findViewById(R.id.lv_titles);
        // Tapping the first row picks T7; the link button then sends the choice.
        choices.getAdapter().getView(0, null, choices).performClick();
        link.findViewById(R.id.tv_link_title).performClick();
        host.await(link::isFinishing);
        assertEquals("T7", card.get("titleId"));
        // The backend stores T7 as the card's titleId and raises the title's bindCardNum to "1".
        assertEquals("1", ((Map<String, Object>) titles.get(0)).get("bindCardNum"));
        // the card list reloads and shows the card's title
        host.await(() -> cardList.getString(R.string.format_title_name, "Li Si Logistics").equals(((TextView) cards
                .getAdapter().getView(0, null, cards).findViewById(R.id.tv_invoice_title)).getText().toString()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardIsAddedByTheIssuersCheckAndAnSmsCode() {
        backend.store().put("invoice.ticket", "TK-1");
        Map<String, Object> known = new HashMap<>();
        known.put("cardNo", NEW_CARD_NO);
        known.put("cardName", "黔通卡");
        known.put("plateNumber", "贵B67890");
        known.put("mobile", "13912345678");
        known.put("userType", "1");
        // invoice.issued lists the cards the issuer knows; only NEW_CARD_NO is in it.
        backend.store().put("invoice.issued", new ArrayList<Object>(Collections.singletonList(known)));
        Map<String, Object> issuer = new HashMap<>();
        issuer.put("province", "贵州");
        issuer.put("tell", "96777");
        // Issuers are keyed by "5201", the first four digits that both card numbers share.
        backend.store().put("invoice.issuers", Collections.singletonMap("5201", issuer));
        // One 2000 trip on the new card, shown as 20.0 once the card is added.
        Map<String, Object> trip = trip("TR9", "Guiyang E", "Kaili", "2000");
        trip.put("cardNo", NEW_CARD_NO);
        ((List<Object>) backend.store().get("invoice.trips")).add(trip);
        InvoiceMainActivity home = openHome();
        host.settle();
        IssueCardListActivity cardList = openCardList(home);
        ListView cards = cardList.findViewById(R.id.lv_card_list);
        cardList.findViewById(R.id.tv_add_card).performClick();
        XingyunAddCardActivity add = nextStarted(cardList, XingyunAddCardActivity.class);

        // a number the issuer doesn't know, and a card already added, are refused with the server's message
        EditText number = add.findViewById(R.id.et_etc_number);
        number.setText("52010000000000000000");
        add.findViewById(R.id.tv_confirm).performClick();
        // Each refusal is checked by awaiting its toast text, because the check goes through the
        // backend.
        host.await(() -> "未查到该卡的发行信息，请核对卡号".equals(ShadowToast.getTextOfLatestToast()));
        number.setText(CARD_NO);
        add.findViewById(R.id.tv_confirm).performClick();
        host.await(() -> "该卡片已添加".equals(ShadowToast.getTextOfLatestToast()));
        number.setText(NEW_CARD_NO);
        add.findViewById(R.id.tv_confirm).performClick();
        XingyunAddCardVerifyActivity verify = nextStarted(add, XingyunAddCardVerifyActivity.class);
        assertEquals("贵B67890", ((TextView) verify.findViewById(R.id.tv_plate_number)).getText().toString());
        assertEquals("13912345678", ((TextView) verify.findViewById(R.id.tv_phone)).getText().toString());

        // the issuer's hotline by the card number's prefix
        View noCode = verify.findViewById(R.id.tv_not_receive_sms_code);
        // The link's click listener is only set once the page has loaded, so the test waits for it
        // before tapping.
        host.await(() -> shadowOf(noCode).getOnClickListener() != null);
        noCode.performClick();
        host.settle();
        assertEquals("贵州客服电话：96777", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // a wrong code is refused, the one sent adds the card
        verify.findViewById(R.id.tv_send_verify_code).performClick();
        // The sent code is stored under invoice.bindCode as a map whose code entry the test types
        // in.
        host.await(() -> backend.store().get("invoice.bindCode") != null);
        EditText code = verify.findViewById(R.id.et_verify_code);
        code.setText("000000");
        verify.findViewById(R.id.tv_confirm).performClick();
        host.await(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(String.valueOf(((Map<?, ?>) backend.store().get("invoice.bindCode")).get("code")));
        verify.findViewById(R.id.tv_confirm).performClick();
        host.await(verify::isFinishing);

        // the list reloads with the new card and what its trips come to
        host.await(() -> cards.getAdapter().getCount() == 2);
        View row = cards.getAdapter().getView(1, null, cards);
        assertEquals("贵B67890", ((TextView) row.findViewById(R.id.tv_plate_no)).getText().toString());
        assertEquals(cardList.getString(R.string.open_invoice_money_desc, "20.0"),
                ((TextView) row.findViewById(R.id.tv_make_invoice_money)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deletedCardLeavesTheListAndItsTitlesCount() {
        backend.store().put("invoice.ticket", "TK-1");
        Map<String, Object> title = title("T1", "Zhang San Transport Ltd", "91520100MA6DKXXX0A");
        // The title starts linked to one card, so deleting that card must bring its count down to
        // "0".
        title.put("bindCardNum", "1");
        backend.store().put("invoice.titles", new ArrayList<Object>(Collections.singletonList(title)));
        InvoiceMainActivity home = openHome();
        host.settle();
        home.findViewById(R.id.ll_etc_card).performClick();
        XingyunCardManagerActivity manager = nextStarted(home, XingyunCardManagerActivity.class);
        ListView cards = manager.findViewById(R.id.lv_card_list);
        host.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
        // Tapping the only row opens that card's detail page.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        XingyunCardDetailActivity detail = nextStarted(manager, XingyunCardDetailActivity.class);
        detail.findViewById(R.id.tv_delete_etc_card).performClick();
        // The delete confirmation's button is found by its text.
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.delete));
        host.await(detail::isFinishing);
        host.await(() -> cards.getAdapter().getCount() == 0);
        assertEquals("0", title.get("bindCardNum"));
    }

    @Test
    public void failedApplicationsPostageRefundShowsUnderWay() {
        backend.store().put("invoice.ticket", "TK-1");
        // A failed application (realApplyStatus 3) with paid postage; its detail is expected to
        // offer a postage refund on the second button.
        Map<String, Object> failed = new HashMap<>();
        failed.put("orderId", "I1");
        failed.put("cardNo", CARD_NO);
        failed.put("vanNumber", "贵A12345");
        failed.put("invoiceAmount", "6000");
        failed.put("invoiceNum", "2");
        failed.put("realApplyStatus", "3");
        failed.put("applyFailReason", "税号有误");
        failed.put("postageApplyStatus", "1");
        failed.put("postageFee", "1000");
        failed.put("postPayStatus", "1");
        // The history expects this as its only row.
        Map<String, Object> applies = new LinkedHashMap<>();
        applies.put("I1", failed);
        backend.store().put("invoice.applies", applies);
        InvoiceMainActivity home = openHome();
        host.settle();
        home.findViewById(R.id.ll_invoice_history).performClick();
        InvoiceHistoryActivity history = nextStarted(home, InvoiceHistoryActivity.class);
        ListView historyList = history.findViewById(R.id.lv_invoice_history);
        host.await(() -> historyList.getAdapter() != null && historyList.getAdapter().getCount() == 1);
        historyList.getAdapter().getView(0, null, historyList).findViewById(R.id.tv_applyitem_btn1).performClick();
        XingYunApplyDetailActivity detail = nextStarted(history, XingYunApplyDetailActivity.class);
        TextView refund = detail.findViewById(R.id.tv_btn_2);
        // The refund label on the second button means the detail has loaded.
        host.await(() -> detail.getString(R.string.btn_refund_mail_fee).equals(refund.getText().toString()));
        refund.performClick();
        tap(ShadowDialog.getLatestDialog(), detail.getString(R.string.apply_refund));
        String refunding = detail.getString(R.string.format_refund_ing);
        host.await(() -> refunding.equals(((TextView) detail.findViewById(R.id.tv_post_state_desc)).getText().toString()));
        // The history row, rebuilt from its adapter, must show the refunding text as well, so the
        // history list has to reload after the refund.
        host.await(() -> refunding.equals(((TextView) historyList.getAdapter().getView(0, null, historyList)
                .findViewById(R.id.tv_invoice_post_status)).getText().toString()));
    }

    @Test
    public void monthPickedWhileTheFirstStillLoadsShowsItsOwnTrips() {
        backend.store().put("invoice.ticket", "TK-1");
        // The second month in the list, which the test picks from the strip.
        String before = MonthListBuilder.buildMonthList().get(1).key;
        // the trips of the current month are slow to come
        CountDownLatch slow = new CountDownLatch(1);
        List<Object> asked = Collections.synchronizedList(new ArrayList<>());
        // Replaces the trips handler: a request for the current month blocks on the latch and then
        // returns every stored trip, while any other month gets an empty page at once. Every asked
        // month is recorded in a synchronized list, as the handler may run on another thread.
        backend.handle("/etc-invoice/mobile/invoice/get-transit-trade", (params, store) -> {
            asked.add(params.get("month"));
            List<Object> items = new ArrayList<>();
            if (month.equals(params.get("month"))) {
                try {
                    // Waits at most 30 seconds; if the latch never opens, the full trips are still
                    // returned after the timeout.
                    slow.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                items.addAll((List<?>) store.get("invoice.trips"));
            }
            Map<String, Object> page = new HashMap<>();
            page.put("total", items.size());
            page.put("items", items);
            return page;
        });
        InvoiceMainActivity home = openHome();
        host.settle();
        IssueCardListActivity cardList = openCardList(home);
        ListView cards = cardList.findViewById(R.id.lv_card_list);
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.tv_operate).performClick();
        TransRecordSelectActivity records = nextStarted(cardList, TransRecordSelectActivity.class);
        RecyclerView[] months = new RecyclerView[1];
        // The strip is looked up inside the wait, and the wait also holds until the current month
        // has been asked for, so the pick below happens while that request is still blocked.
        host.await(() -> (months[0] = records.findViewById(R.id.rv_date)) != null && asked.contains(month));

        // the month before is picked from the strip while the current one is still on its way
        months[0].scrollToPosition(1);
        // The strip's item is bound only after scrolling lays it out.
        host.await(() -> months[0].findViewHolderForAdapterPosition(1) != null);
        months[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_month).performClick();
        // The latch is released only after the pick, so the slow answer for the first month
        // arrives last; the list must still show the picked month's empty result, not the three
        // late trips.
        slow.countDown();
        host.settle();
        ListView trips = records.findViewById(R.id.smlv_charge_records);
        assertEquals(0, trips.getAdapter().getCount() - trips.getHeaderViewsCount() - trips.getFooterViewsCount());
        assertTrue(asked.contains(before));
    }

    @Test
    public void partOfACompanyNameOffersItAndFillsItsDetails() {
        backend.store().put("invoice.ticket", "TK-1");
        List<Object> companies = new ArrayList<>();
        companies.add(company("遵义顺达货运有限公司", "91520300MA6H8K2Q7X", "遵义市汇川区上海路8号", "0851-28888888"));
        companies.add(company("贵阳通达物流有限公司", "91520100MA6J2R4T5Y", "贵阳市南明区遵义路1号", "0851-85555555"));
        backend.store().put("invoice.companies", companies);
        InvoiceMainActivity home = openHome();
        host.settle();
        home.findViewById(R.id.ll_taitou).performClick();
        XingyunTaitouListActivity list = nextStarted(home, XingyunTaitouListActivity.class);
        host.await(() -> ((ListView) list.findViewById(R.id.lv_tiatou)).getAdapter() != null);
        list.findViewById(R.id.tv_empty_add_title).performClick();
        XingyunAddTaitouActivity add = nextStarted(list, XingyunAddTaitouActivity.class);
        EditText name = add.findViewById(R.id.et_taitou_company);
        // Part of one company's name, so only that company should be suggested.
        name.setText("顺达");
        ListView offered = add.findViewById(R.id.whlv_title_think);
        host.await(() -> add.findViewById(R.id.ll_title_think).getVisibility() == View.VISIBLE);
        assertEquals(1, offered.getAdapter().getCount());
        ScreenHarness.forgetLastTap();
        // Picking the suggestion fills the name, tax number, address and phone from the company
        // record.
        offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
        EditText taxNo = add.findViewById(R.id.et_tax_number);
        host.await(() -> "91520300MA6H8K2Q7X".equals(taxNo.getText().toString()));
        assertEquals("遵义顺达货运有限公司", name.getText().toString());
        assertEquals("遵义市汇川区上海路8号", ((EditText) add.findViewById(R.id.et_company_addr)).getText().toString());
        assertEquals("0851-28888888", ((EditText) add.findViewById(R.id.et_phone_number)).getText().toString());
    }

    /**
     * A company record with the keys the backend store keeps for the name lookup.
     */
    private static Map<String, Object> company(String name, String taxNo, String address, String phone) {
        Map<String, Object> company = new HashMap<>();
        company.put("companyName", name);
        company.put("taxNo", taxNo);
        company.put("address", address);
        company.put("phoneNumber", phone);
        return company;
    }

    /** Taps the dialog's button that reads the text. */
    private static void tap(Dialog dialog, String text) {
        // Clicks the first view whose text matches; found.get(0) throws when the dialog shows no
        // such text.
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Builds a title record; the tests set bindCardNum on it separately where they need it.
     */
    private static Map<String, Object> title(String id, String name, String taxNum) {
        Map<String, Object> title = new HashMap<>();
        title.put("titleId", id);
        title.put("name", name);
        title.put("titleType", "2"); // a company title
        title.put("taxNum", taxNum);
        return title;
    }

    private <T extends Activity> T nextStarted(Activity from, Class<T> expected) {
        host.await(() -> {
            // Peeking leaves the explicit start in the queue for host.next to take, while starts
            // without a component ahead of it are removed.
            Intent next = shadowOf(from).peekNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        return host.next(from, expected);
    }
}
