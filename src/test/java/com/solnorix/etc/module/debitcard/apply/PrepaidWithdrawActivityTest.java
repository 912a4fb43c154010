/*
 * Checks the old prepaid withdraw route end to end against the harness backend. setUp seeds the
 * backend store with an account holding 300.00 and two bank cards, b1 ICBC and then b2 CCB. open()
 * resolves the route through EtcRouter2 and builds the activity from the intent it started. The
 * tests then cover choosing the second card through the bank choice screen and withdrawing. They
 * also open the chooser without a card, and enter an amount above the balance. Results are read
 * from the screens' text views and from the withdrawals map that the backend stores.
 */
package com.solnorix.etc.module.debitcard.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.etc.module.ScreenHarness;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Route prepaid-card-withdraw-old: withdraw from the prepaid account to a chosen bank card. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidWithdrawActivityTest {

    private final ScreenHarness host = new ScreenHarness().login();
    /**
     * The screens read what is stored in backend.store(), and the test later checks withdrawal
     * orders in the same store.
     */
    private final Backend backend = host.backend;

    @Before
    public void setUp() {
        // The balance is a string, "300.00"; the over-balance tip later repeats it exactly as
        // stored.
        Map<String, Object> account = new HashMap<>();
        account.put("balance", "300.00");
        account.put("freezeAmount", "0");
        account.put("realName", true);
        backend.store().put("prepaid.account", account);
        // Order matters here: b1 (ICBC) comes first and is expected to be shown on opening, while
        // b2 (CCB) at position 1 is the card picked later.
        List<Object> banks = new ArrayList<>();
        banks.add(bank("b1", "ICBC", "ICBC Bank", "6222****1111"));
        banks.add(bank("b2", "CCB", "CCB Bank", "6217****2222"));
        backend.store().put("prepaid.banks", banks);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Builds one card record with the four keys the seeded list uses.
     */
    private static Map<String, Object> bank(String id, String code, String name, String mask) {
        Map<String, Object> bank = new HashMap<>();
        bank.put("bankcardId", id);
        bank.put("bankCode", code);
        bank.put("bankName", name);
        bank.put("bankAccountNumMask", mask);
        return bank;
    }

    /**
     * The activity is built from the intent that the router actually started, so a route that
     * starts nothing fails at assertNotNull. setup() takes it through create, start and resume.
     */
    private static PrepaidWithdrawActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        EtcRouter2.openUrl(app, "ymm://etc/prepaid-card-withdraw-old");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(PrepaidWithdrawActivity.class, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawToAnotherChosenCardShowsTheResult() {
        PrepaidWithdrawActivity activity = open();
        // The card info fills in asynchronously, so the test waits until the first seeded card's
        // name appears.
        host.await(() -> text(activity, R.id.mTvBankInfo).contains("ICBC Bank"));

        // the bank choice page lists the cards and hands the tapped one back
        activity.findViewById(R.id.mLlBankCard).performClick();
        ShadowActivity.IntentForResult choice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrepaidBankChoiceActivity.class.getName(), choice.intent.getComponent().getClassName());
        PrepaidBankChoiceActivity chooser = Robolectric.buildActivity(PrepaidBankChoiceActivity.class, choice.intent).setup().get();
        ListView cards = chooser.findViewById(R.id.mListBackCard);
        host.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() >= 2);
        // Position 1 is the second seeded card, b2 "CCB Bank".
        cards.performItemClick(null, 1, 1);
        assertTrue(chooser.isFinishing());
        // The two activities were built separately, so the chooser's result code and intent are
        // handed to the withdraw screen by hand.
        shadowOf(activity).receiveResult(choice.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(text(activity, R.id.mTvBankInfo).contains("CCB Bank"));

        ((EditText) activity.findViewById(R.id.mEtAmount)).setText("120.50");
        activity.findViewById(R.id.mBtnPrepaidWithdraw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // The withdrawal is only sent after the confirm dialog's go-on button is pressed.
        confirm.findViewById(R.id.btn_dialog_go_on).performClick();

        host.await(activity::isFinishing);
        PrepaidWithdrawSuccessActivity success = host.next(activity, PrepaidWithdrawSuccessActivity.class);
        assertTrue(text(success, R.id.mTvBankInfo).contains("CCB Bank"));
        // contains("120.5") accepts both "120.5" and "120.50", so either formatting of the entered
        // amount passes.
        assertTrue(text(success, R.id.mTvWithdrawAmount).contains("120.5"));
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> orders = (Map<String, Map<String, Object>>) backend.store().get("prepaid.withdrawals");
        Map<String, Object> order = orders.values().iterator().next();
        assertEquals("120.50", order.get("amount"));
        assertEquals("b2", order.get("bankId"));
    }

    @Test
    public void bankChoiceOpenedWithoutACardListsTheCards() {
        PrepaidWithdrawActivity activity = open();
        // Starts the chooser with a null card, as the caller here, and reads the intent it started
        // for a result.
        PrepaidBankChoiceActivity.Companion.start(activity, null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        PrepaidBankChoiceActivity chooser = Robolectric.buildActivity(PrepaidBankChoiceActivity.class, started).setup().get();
        ListView cards = chooser.findViewById(R.id.mListBackCard);
        host.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() >= 2);
        // Even with no card given, the chooser lists both cards and stays open.
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void amountOverTheAvailableBalanceIsFlaggedAndNotSent() {
        PrepaidWithdrawActivity activity = open();
        host.await(() -> text(activity, R.id.mTvBankInfo).contains("ICBC Bank"));
        // This wait makes sure the balance has loaded before the amount is entered, so the tip
        // below is computed against 300.00.
        host.await(() -> text(activity, R.id.mTvWithdrawBalance).contains("300"));

        ((EditText) activity.findViewById(R.id.mEtAmount)).setText("500");
        // Entering 500, which is above 300.00, replaces the balance line with the over-available
        // tip formatted with "300.00".
        assertEquals(activity.getString(R.string.tips_withdraw_over_available, "300.00"), text(activity, R.id.mTvWithdrawBalance));
        assertFalse(activity.findViewById(R.id.mBtnPrepaidWithdraw).isEnabled());
        Map<?, ?> orders = (Map<?, ?>) backend.store().get("prepaid.withdrawals");
        // The store holds no withdrawals: either the key is absent or its map is empty.
        assertTrue(orders == null || orders.isEmpty());
    }
}
