/*
 * Tests the bill screens reached from the routed bill home, against loan bills, a card type, toll
 * records, plates and consume records seeded in the fake backend. One path follows a bill awaiting
 * repayment through its toll records and its detail page, then into the wallet and the success
 * page. Another opens the repaid bills, where the pay button becomes a detail link and loading
 * more must not duplicate rows. A third filters plates by a date range, rejects a start after the
 * end, and opens one plate's tolls. All dates are relative to the current time, so the ranges hold
 * on any run day.
 */
package com.solnorix.etc.module.debitcard.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.host.HostServices;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * Route etc-debit-card-bill-home: the bill overview leads to the loan bills (list, detail, repay
 * through the wallet, toll records) and to the bills by date, their plates and consume records.
 */
@RunWith(RobolectricTestRunner.class)
public class BillScreensTest {

    /**
     * Milliseconds in one day, used to place every seeded date relative to now.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final ScreenHarness host = new ScreenHarness().login();
    private final Backend backend = host.backend;

    @Before
    public void setUp() {
        long now = System.currentTimeMillis();
        List<Object> bills = new ArrayList<>();
        // L1 has status "0" and is due ten days ahead, making it the bill to repay. L2 has status
        // "1" and is dated and due in the past, making it the repaid one.
        bills.add(bill("L1", "0", "88.50", now - 5 * DAY, now + 10 * DAY));
        bills.add(bill("L2", "1", "40.00", now - 40 * DAY, now - 20 * DAY));
        backend.store().put("loan.bills", bills);
        // A single card type whose refund of 88.50 matches bill L1; the home screen's total is
        // checked against this figure.
        Map<String, Object> type = new HashMap<>();
        type.put("cardType", "gz-credit");
        type.put("cardName", "Qiantong debit card");
        type.put("cardCount", 1);
        type.put("refund", "88.50");
        type.put("waitChargeOff", "0");
        List<Object> types = new ArrayList<>();
        types.add(type);
        backend.store().put("debit.cardTypes", types);
        // Two toll records for L1 totalling 88.50 (60.00 + 28.50), which are the rows listed
        // behind that bill.
        List<Object> corrects = new ArrayList<>();
        corrects.add(record("L1", "Guiyang E - Zunyi W", "60.00"));
        corrects.add(record("L1", "Zunyi W - Tongzi", "28.50"));
        backend.store().put("loan.corrects", corrects);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Every bill gets a fixed fee of 1.00, a zero penalty and an accounting period of the 30 days
     * before its bill date. All times are strings of epoch milliseconds.
     */
    private static Map<String, Object> bill(String no, String status, String amount, long billDate, long due) {
        Map<String, Object> bill = new HashMap<>();
        bill.put("loanProjNo", no);
        bill.put("repaySchedId", "S-" + no);
        bill.put("instId", "I-" + no);
        bill.put("amount", amount);
        bill.put("fee", "1.00");
        bill.put("penalty", "0");
        bill.put("exceptionAmount", "0");
        bill.put("billStatus", status);
        bill.put("billDate", String.valueOf(billDate));
        bill.put("planningRepayDate", String.valueOf(due));
        bill.put("plateNumber", "贵A12345");
        bill.put("accountingStartTime", String.valueOf(billDate - 30 * DAY));
        bill.put("accountingEndTime", String.valueOf(billDate));
        return bill;
    }

    private static Map<String, Object> record(String no, String memo, String amount) {
        Map<String, Object> record = new HashMap<>();
        record.put("loanProjNo", no);
        record.put("memo", memo);
        record.put("tradeAmount", amount);
        record.put("tradeTime", String.valueOf(System.currentTimeMillis() - 6 * DAY));
        // Deriving the id from the memo length gives the two seeded records distinct ids, SP-19
        // and SP-16.
        record.put("supportId", "SP-" + memo.length());
        return record;
    }

    /**
     * Opens the home screen through the router, so the route mapping is covered, and builds the
     * activity from the intent that was started.
     */
    private static BillCardHomeActivity openHome() {
        Application app = RuntimeEnvironment.getApplication();
        EtcRouter2.openUrl(app, "ymm://etc/etc-debit-card-bill-home");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(BillCardHomeActivity.class, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter holds more rows than position, not counting footers, so callers add
     * getHeaderViewsCount() themselves. The row view is then built fresh from the adapter, so its
     * clicks can be driven without a layout pass.
     */
    private View row(ListView list, int position) {
        host.await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void billToRepayIsPaidThroughTheWalletAndItsTollsAreListed() {
        BillCardHomeActivity home = openHome();
        // contains matches the total whether it is shown as 88.5 or 88.50.
        host.await(() -> text(home, R.id.tv_all_amount).contains("88.5"));
        View typeRow = row(home.findViewById(R.id.lv_bill), 0);
        assertEquals("Qiantong debit card", ((TextView) typeRow.findViewById(R.id.tv_card_type_name)).getText().toString());
        typeRow.findViewById(R.id.ll_wait_repay).performClick();

        BillItemListKtActivity list = host.next(home, BillItemListKtActivity.class);
        ListView bills = list.findViewById(R.id.lv_charge_record);
        // The first data row after any headers; only L1 is awaiting repayment.
        View billRow = row(bills, bills.getHeaderViewsCount());
        assertTrue(((TextView) billRow.findViewById(R.id.tv_bill_amount)).getText().toString().contains("88.50"));

        // the toll records behind the bill
        billRow.findViewById(R.id.tv_bill_detail).performClick();
        BillTrafficRecordActivity tolls = host.next(list, BillTrafficRecordActivity.class);
        ListView records = tolls.findViewById(R.id.lv_charge_record);
        // Requires exactly the two L1 toll records, with headers and footers excluded.
        host.await(() -> records.getAdapter() != null && records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount() == 2);

        // repay: detail, pay order, wallet, success page
        billRow.findViewById(R.id.tv_bill_pay).performClick();
        // The detail page may start only after a reply, so nextStarted waits for it before taking
        // it.
        BillDetailKtActivity detail = nextStarted(list, BillDetailKtActivity.class);
        host.await(() -> text(detail, R.id.tv_bill_amount).contains("88.50"));
        // The wallet plug-in is made installable before the pay tap, which leads into the wallet.
        HostServices.addInstallablePlugin("com.solnorix.phantom.plugin.wallet");
        detail.findViewById(R.id.tv_bill_go_pay).performClick();
        ShadowActivity.IntentForResult wallet = awaitForResult(detail);
        // The wallet is expected to be started for a result with this request code.
        assertEquals(0x2710, wallet.requestCode);
        // An OK result from the wallet closes the detail page and opens the success page.
        shadowOf(detail).receiveResult(wallet.intent, Activity.RESULT_OK, new Intent());
        assertTrue(detail.isFinishing());
        host.next(detail, BillPaySuccessActivity.class);
    }

    @Test
    public void repaidBillOffersItsDetailInsteadOfPayingAndIsListedOnceAfterLoadMore() {
        BillCardHomeActivity home = openHome();
        View typeRow = row(home.findViewById(R.id.lv_bill), 0);
        typeRow.findViewById(R.id.ll_bill_repay).performClick();
        BillItemListKtActivity list = host.next(home, BillItemListKtActivity.class);
        ListView bills = list.findViewById(R.id.lv_charge_record);
        View billRow = row(bills, bills.getHeaderViewsCount());
        // For a repaid bill, the pay button carries the bill-detail label instead.
        assertEquals(list.getString(R.string.bill_detail_info), ((TextView) billRow.findViewById(R.id.tv_bill_pay)).getText().toString());
        // the footer loads the next page (pageNo 1) once the first is shown: nothing more
        host.settle();
        // Only L2 is repaid, so after the next page loads the list must still hold one data row,
        // with nothing duplicated.
        assertEquals(1, dataRows(bills));
    }

    @Test
    public void billsByDateListThePlatesOfTheRangeAndTheirTolls() {
        // Three plates: two billed within the last few days and one billed 60 days ago, outside
        // the default range.
        long now = System.currentTimeMillis();
        List<Object> plates = new ArrayList<>();
        plates.add(plate("贵A12345", now - 3 * DAY, "60.00"));
        plates.add(plate("贵B67890", now - 4 * DAY, "12.00"));
        plates.add(plate("贵C11111", now - 60 * DAY, "9.00"));
        backend.store().put("debit.plates", plates);
        // Two consume records for the first plate, one hour apart, and one record for the second
        // plate.
        List<Object> consumes = new ArrayList<>();
        consumes.add(consume("贵A12345", "Guiyang E", "Zunyi W", now - 3 * DAY, "45.00"));
        consumes.add(consume("贵A12345", "Zunyi W", "Tongzi", now - 3 * DAY + 3600_000L, "15.00"));
        consumes.add(consume("贵B67890", "Anshun", "Guiyang W", now - 4 * DAY, "12.00"));
        backend.store().put("debit.consumes", consumes);

        BillCardHomeActivity home = openHome();
        row(home.findViewById(R.id.lv_bill), 0).findViewById(R.id.ll_bill_detail).performClick();
        BillDetailByDateActivity byDate = host.next(home, BillDetailByDateActivity.class);
        ListView list = byDate.findViewById(R.id.lv_charge_record);
        // the default range (the month up to yesterday) holds two of the three plates
        host.await(() -> dataRows(list) == 2);
        // The car count label is expected to include the number of listed plates.
        assertTrue(text(byDate, R.id.tv_car_num).contains("2"));

        // a start after the end is refused and the list stays as it was
        pickDate(byDate, R.id.tv_start_time, now);
        assertEquals(byDate.getString(R.string.start_more_than_end), ShadowToast.getTextOfLatestToast());
        // The refused date leaves the list as it was, still holding two rows.
        assertEquals(2, dataRows(list));

        // an earlier start brings the older plate in as well
        pickDate(byDate, R.id.tv_start_time, now - 70 * DAY);
        // Seventy days back reaches the plate billed 60 days ago, giving three rows.
        host.await(() -> dataRows(list) == 3);

        // The first data row is expected to be a plate with two consume records, the first of
        // which enters at Guiyang E.
        row(list, list.getHeaderViewsCount()).findViewById(R.id.ll_content).performClick();
        BillConsumeRecordPeriodActivity records = host.next(byDate, BillConsumeRecordPeriodActivity.class);
        ListView tolls = records.findViewById(R.id.lv_charge_record);
        host.await(() -> dataRows(tolls) == 2);
        View first = row(tolls, tolls.getHeaderViewsCount());
        assertEquals("Guiyang E", ((TextView) first.findViewById(R.id.tv_in_station)).getText().toString());
    }

    /**
     * Counts only data rows, subtracting headers and footers. It returns -1 before an adapter is
     * set, so it never equals a real count.
     */
    private static int dataRows(ListView list) {
        if (list.getAdapter() == null) {
            return -1;
        }
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the date label and picks the day of {@code time} in the date dialog that opens. */
    private void pickDate(Activity activity, int labelId, long time) {
        activity.findViewById(labelId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar months are zero-based, the same as the DatePicker month that updateDate takes.
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Calling onClick with BUTTON_POSITIVE hands the chosen date to the screen's listener as
        // the OK button would; updateDate alone does not.
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        host.settle();
    }

    /**
     * Every plate belongs to loan L1 and has bill status "1"; plates differ only in plate number,
     * billed date and amount.
     */
    private static Map<String, Object> plate(String carNumber, long billedDate, String amount) {
        Map<String, Object> plate = new HashMap<>();
        plate.put("billId", "B-" + carNumber);
        plate.put("loanProjNo", "L1");
        plate.put("carNumber", carNumber);
        plate.put("cardNo", "5201000012345678");
        plate.put("userName", "Zhang San");
        plate.put("amount", amount);
        plate.put("billStatus", "1");
        plate.put("billedDate", String.valueOf(billedDate));
        return plate;
    }

    /**
     * The plate number is what ties a consume record to its plate row.
     */
    private Map<String, Object> consume(String carNumber, String in, String out, long time, String amount) {
        Map<String, Object> record = new HashMap<>();
        record.put("carNumber", carNumber);
        record.put("enterStation", in);
        record.put("exitStation", out);
        record.put("showDate", String.valueOf(time));
        record.put("documentAmount", amount);
        return record;
    }

    /**
     * The next page may start only after a reply, so this waits for a queued start before
     * host.next takes and builds it.
     */
    private <T extends Activity> T nextStarted(Activity from, Class<T> expected) {
        host.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return host.next(from, expected);
    }

    /** The next activity started for a result with a request code; plain starts are skipped. */
    private ShadowActivity.IntentForResult awaitForResult(Activity from) {
        // A one-element array lets the lambda keep its find across polls.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        host.await(() -> {
            ShadowActivity.IntentForResult next;
            // Once something has been found, later polls return at once instead of draining the
            // queue further.
            if (found[0] != null) {
                return true;
            }
            // Drains every queued for-result start, and those with a negative request code are
            // consumed and dropped here.
            while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.requestCode >= 0) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
