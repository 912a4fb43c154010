/*
 * Writes a recharge order to a simulated Sichuan card over Bluetooth and over NFC. Before each
 * write, orders are seeded into the harness backend. The app's saved order info points at the
 * unpaid order, and the test changes that order's live map to move it to paid. The tests check the
 * card's balance in cents, the order's status in the backend, and the balance extra on the success
 * page. Separate cases cover a tap by a different card, a card that answers its record read with
 * an error, and a failed device query that is run again.
 */
package com.solnorix.etc.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lanritor.bluetooth.manage.ArtcBlueToothService;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.SimCard;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.model.BindCardStore;
import com.solnorix.etc.model.DeviceInfoRepository;
import com.solnorix.etc.model.entities.EtcOrderInfo;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.SimNfcTag;
import com.solnorix.etc.module.charge.RewriteCardActivity;
import com.solnorix.etc.module.charge.ChargeSucceedActivity;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etc.widget.ReadCardTipDialog;
import com.solnorix.host.HostServices;
import com.solnorix.phantom.plugin.etc.R;
import com.storage.cache.CacheStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A paid recharge order written to a Sichuan card: over Bluetooth through a Juli OBU (EtcNewBlueWriteActivity) and
 * over the phone's NFC (RewriteCardActivity).
 * The order stays unpaid until the test marks it paid, and an unpaid order is refused by the server before the
 * card is touched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimNfcTag.Card.class)
public class CardWriteScreensTest {

    /**
     * Each test gets a new harness and a new simulated card.
     */
    private final ScreenHarness host = new ScreenHarness().login();
    private final SimCard card = new SimCard();
    /**
     * Filled in setUp from the card, then used both in the seeded orders and in the expected
     * refusal text.
     */
    private String cardNo;

    @Before
    public void setUp() {
        Application app = host.app;
        // Sets a fixed device id; the device-query test keys its backend entry by this same value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(DeviceConnectManger.sLocationPermission);
        // a Sichuan card (network 5101) with the PIN its client presents
        card.iccApdu("00D6950A025101");
        card.setPin("313233343536");
        // The expected number is 5101 followed by the simulated card's number from its fifth
        // character on.
        cardNo = "5101" + card.cardNo().substring(4);
        // the terminal number the Sichuan client asks the server for
        host.backend.store().put("param:sc.deposit.device.no", "510100000001");
    }

    @After
    public void tearDown() throws Exception {
        CardHandleClient.logoffAndRelease();
        DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(host.app);
        manger.disConnect();
        host.await(() -> !manger.isConnected());
        SimNfcTag.removed();
        host.close();
    }

    /** Two orders on the server, the one to write (unpaid) and an older charged one; the app holds the first. */
    private Map<String, Object> orders(String amount) {
        // A LinkedHashMap keeps DO100001 ahead of DO100002, in the order the backend will list
        // them.
        Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
        orders.put("DO100001", order("DO100001", "100", 3));
        // Status 0 makes this order unpaid. The tests move it to 1 when it is paid, and a write
        // sets it to 3, the same status as the older order.
        orders.put("DO100002", order("DO100002", amount, 0));
        host.backend.store().put("sa.orders", orders);
        EtcOrderInfo info = new EtcOrderInfo();
        info.cardNo = cardNo;
        info.amount = amount;
        // The saved order id equals the T-prefixed tradeNo that order() gives DO100002.
        info.orderId = "TDO100002";
        info.plateNumber = "川A12345";
        BindCardStore.saveOrderInfo(info);
        // The map returned here is the one the backend holds, so the test's status changes reach
        // the server.
        return orders.get("DO100002");
    }

    private Map<String, Object> order(String orderNo, String amount, int status) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderNo", orderNo);
        order.put("tradeNo", "T" + orderNo);
        order.put("sourceId", "100008");
        order.put("cardNo", cardNo);
        order.put("vanNumber", "川A12345");
        order.put("amount", amount);
        order.put("status", status);
        order.put("payMethod", "钱包");
        order.put("time", 1767000000000L);
        return order;
    }

    private void juliObuInRange() {
        Application app = host.app;
        // Binding either Bluetooth service returns the binder of a service built by Robolectric,
        // so the SDKs' bindService calls reach working services.
        for (Class<? extends Service> service : Arrays.asList(BluetoothService.class, ArtcBlueToothService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        new JuliObu("JL-SC-01", "00:11:22:33:66:01", card, JuliObu.Profile.QILU, true).startAdvertising();
        // The read way is set to OBU here; the NFC tests instead check that RewriteCardActivity
        // chose the NFC way.
        ReadCardWayHelper.useObuReadWay();
        CacheStore.putString("ObuDevice", "JU_LI");
    }

    @Test
    public void paidOrderIsWrittenOverBluetoothAndAnUnpaidOneIsRefused() throws Exception {
        Map<String, Object> order = orders("50");
        juliObuInRange();

        // No button press is needed: the page starts the write as soon as it opens.
        Activity screen = host.start(new Intent(host.app, EtcNewBlueWriteActivity.class));
        // the page connects the chosen OBU and starts at once; unpaid, the server refuses the write
        // and the card keeps its balance
        host.await(() -> ShadowDialog.getLatestDialog() instanceof ReadCardTipDialog && ShadowDialog.getLatestDialog().isShowing());
        List<String> dialog = ScreenHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.toString().contains("订单未支付"));
        // The card starts at 10000 cents, and the refusal leaves that unchanged.
        assertEquals(10000, card.balance());
        ShadowDialog.getLatestDialog().dismiss();

        // the wallet reported it paid: written, the order charged, the success page shows the new balance
        order.put("status", 1);
        // The status change above is in place before the retry, so the server now sees the order
        // as paid.
        ScreenHarness.forgetLastTap(screen.findViewById(R.id.btn_one_key));
        screen.findViewById(R.id.btn_one_key).performClick();
        host.await(() -> screen.isFinishing());
        // 10000 cents plus the 50-yuan order gives 15000.
        assertEquals(15000, card.balance());
        // After the write the server marks the order with status 3.
        assertEquals(3, ((Number) order.get("status")).intValue());
        Intent success = shadowOf(screen).getNextStartedActivity();
        // Drains started intents until the success page is found, or stops at null.
        while (success != null && !ChargeSucceedActivity.class.getName().equals(success.getComponent().getClassName())) {
            success = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(success);
        // 15000 cents is shown as 150.00.
        assertEquals("150.00", success.getStringExtra("balance"));
    }

    @Test
    public void paidOrderIsWrittenOverNfcAndAnotherCardIsRefused() throws Exception {
        Map<String, Object> order = orders("100");
        // Marked paid from the start, so only the card check can stop the write.
        order.put("status", 1);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(true);

        Activity screen = host.start(new Intent(host.app, RewriteCardActivity.class));
        assertTrue(ReadCardWayHelper.isNfcReadWay());

        // another card of the same network touches the phone first: refused, nothing loaded
        SimCard other = new SimCard();
        other.iccApdu("00D6950A025101");
        // This second write makes the other card's number differ from the order's, while the card
        // stays on the same network.
        other.iccApdu("00D6950C082300000000000009");
        other.setPin("313233343536");
        SimNfcTag.deliver(screen, SimNfcTag.tapped(other));
        host.await(() -> ShadowDialog.getLatestDialog() instanceof ReadCardTipDialog && ShadowDialog.getLatestDialog().isShowing());
        String refused = ScreenHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        // The refusal names the card the order belongs to.
        assertTrue(refused, refused.contains(cardNo));
        // The wrong card keeps its 10000 cents.
        assertEquals(10000, other.balance());
        ShadowDialog.getLatestDialog().dismiss();

        // the order's card: loaded with 100 yuan
        ScreenHarness.forgetLastTap();
        SimNfcTag.deliver(screen, SimNfcTag.tapped(card));
        host.await(() -> screen.isFinishing());
        // 10000 cents plus the 100-yuan order gives 20000, shown as 200.00 below.
        assertEquals(20000, card.balance());
        assertEquals(3, ((Number) order.get("status")).intValue());
        Intent success = shadowOf(screen).getNextStartedActivity();
        while (success != null && !ChargeSucceedActivity.class.getName().equals(success.getComponent().getClassName())) {
            success = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(success);
        assertEquals("200.00", success.getStringExtra("balance"));
    }

    @Test
    public void orderCheckedAgainstTheCardsRecordsIsNotLoadedWhenTheCardShowsNone() throws Exception {
        Map<String, Object> order = orders("100");
        order.put("status", 1);
        // This flag turns on the check of the card's records before loading, which is the path
        // this test exercises.
        order.put("autoCompute", true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(true);
        Activity screen = host.start(new Intent(host.app, RewriteCardActivity.class));

        // the order's card, with a balance but no transaction records (0018 answers "no record")
        SimCard noRecords = new SimCard() {
            @Override
            public synchronized byte[] iccApdu(byte[] apdu) {
                // Answers one read command with a fixed error status and passes every other
                // command to the normal card, so the balance and PIN still work.
                if (apdu.length > 3 && (apdu[1] & 0xff) == 0xB2 && (apdu[3] & 0xff) == 0xC4) {
                    return SimCard.hex("6A83");
                }
                return super.iccApdu(apdu);
            }
        };
        noRecords.iccApdu("00D6950A025101");
        noRecords.setPin("313233343536");
        SimNfcTag.deliver(screen, SimNfcTag.tapped(noRecords));
        host.await(() -> ShadowDialog.getLatestDialog() instanceof ReadCardTipDialog && ShadowDialog.getLatestDialog().isShowing());
        String shown = ScreenHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        // The dialog carries the record-read failure text.
        assertTrue(shown, shown.contains(screen.getString(R.string.read_0018_fail)));
        // the failed check stops the order: nothing applied for or loaded
        host.settle();
        assertEquals(10000, noRecords.balance());
        // The status stays at 1 (paid, not written) and the balance stays at 10000, so nothing was
        // applied for or loaded.
        assertEquals(1, ((Number) order.get("status")).intValue());
        // The page stays open after the failure.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedDeviceQueryIsRunAgainByTheRequeryButton() throws Exception {
        orders("50");
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(true);
        // This switch makes the page fetch its terminal number from the server, which has no entry
        // for this device yet.
        HostServices.putOnlineConfig("etc_device_no_get_from_server", "true");
        Activity screen = host.start(new Intent(host.app, RewriteCardActivity.class));
        // no terminal number handed out to this phone yet: the query fails
        host.await(() -> ShadowDialog.getLatestDialog() != null
                && ScreenHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("查询设备信息失败"));
        // The device entry is keyed by the ANDROID_ID set in setUp. Storing it now lets the retry
        // succeed.
        Map<String, Object> device = new HashMap<>();
        device.put("tNo", "510100000001");
        device.put("nNo", "51010000");
        host.backend.store().put("device:a1b2c3d4", device);
        // The retry button is found by its exact text in the dialog's view tree.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新查询").performClick();
        host.settle();
        assertFalse(screen.isFinishing());
        // The repository now holds the terminal number that the retry fetched.
        assertEquals("510100000001", DeviceInfoRepository.getInstance().gettNo());
    }

    /**
     * Searches the tree depth first, this view before its children, and returns the first TextView
     * whose whole text equals the given string. It returns null when no view matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
