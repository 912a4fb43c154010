/*
 * Reads a simulated card in two ways: over Bluetooth through a simulated OBU that advertises
 * itself, and over NFC by delivering a simulated tag to the page. Each read is checked against the
 * page its intent action sends it to. The setup gives every test a fixed ANDROID_ID, Bluetooth LE
 * support, the location permission and a terminal-number parameter. It also seeds per-card data
 * into the harness backend, keyed by the number the pages show for the card. The tearDown releases
 * the card client, disconnects the device manager and waits for the disconnect, removes any tag,
 * and then closes the harness. A final test checks that the NFC page enables tag dispatch on its
 * base-context activity.
 */
package com.solnorix.etc.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lanritor.bluetooth.manage.ArtcBlueToothService;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.SimCard;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.SimNfcTag;
import com.solnorix.etc.module.traffic_record.NewConsumeRecordActivity;
import com.solnorix.etc.module.traffic_record.TrafficRecordActivity;
import com.solnorix.etc.module.writeup.WaitWriteupRecordActivity;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.widget.ReadCardTipDialog;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A card read over Bluetooth (EtcBluetoothReadCardActivity, a Juli OBU) and over NFC (EtcNfcReadCardActivity), each
 * read going where its action says: the balance page, the passage records, the consume records; then the card's
 * pending write-ups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimNfcTag.Card.class)
public class CardReadScreensTest {

    private final ScreenHarness host = new ScreenHarness().login();
    /**
     * A simulated card shared by the whole test. The tests configure it first and then hand it to
     * the OBU or the NFC tag.
     */
    private final SimCard card = new SimCard();

    @Before
    public void setUp() {
        // Sets a fixed device id so that each run sees the same value.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The device manager's location permission is granted ahead of time, so the Bluetooth read
        // is not held up by a permission request.
        shadowOf(host.app).grantPermissions(DeviceConnectManger.sLocationPermission);
        // This parameter in the backend store supplies the terminal number when the card client
        // asks the server for it.
        host.backend.store().put("param:sc.deposit.device.no", "510100000001");
    }

    @After
    public void tearDown() throws Exception {
        // The card client is released and the connection is closed, and the harness waits until
        // the manager reports no connection. Only after that are the tag removed and the harness
        // closed.
        CardHandleClient.logoffAndRelease();
        DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(host.app);
        manger.disConnect();
        host.await(() -> !manger.isConnected());
        SimNfcTag.removed();
        host.close();
    }

    /**
     * Drains the activity's queue of started intents and returns the first one whose component is
     * the given page. Intents skipped on the way are used up, and null comes back when none
     * matches.
     */
    private static Intent startedOf(Activity screen, Class<?> page) {
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (next.getComponent() != null && page.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Opens the Bluetooth read page with the action that decides where the read goes, presses the
     * one-key button, and waits until the page finishes after handing off to the next page.
     */
    private Activity readOverBluetooth(String action) throws Exception {
        Activity screen = host.start(new Intent(host.app, EtcBluetoothReadCardActivity.class).setAction(action));
        screen.findViewById(R.id.btn_one_key).performClick();
        host.await(screen::isFinishing);
        return screen;
    }

    @Test
    public void bluetoothReadShowsTheBalanceAndThePassagesOfTheCard() throws Exception {
        // Writes to the simulated card before any read. Together with the prefix below, this gives
        // the card the number the pages show.
        card.iccApdu("00D6950A025101");
        card.setBalance(12345);
        // The expected number is 5101 followed by the simulated card's number from its fifth
        // character on.
        String cardNo = "5101" + card.cardNo().substring(4);
        Map<String, Object> passages = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(passage(1, "成都东", "绵阳", "35.00"));
        list.add(passage(2, "绵阳", "德阳", "12.50"));
        // Passages are keyed by card number, so the backend returns these two only for this card.
        passages.put(cardNo, list);
        host.backend.store().put("sa.passages", passages);
        // These are the recharge amounts the balance page offers.
        host.backend.store().put("sa.amounts", new ArrayList<Object>(Arrays.asList("100", "200")));
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("couponId", "C1");
        coupon.put("price", "10");
        // This coupon's limit names 200, and 200 is one of the seeded amounts, so that amount is
        // shown with the coupon hint.
        coupon.put("useLimit", "2:200-10");
        coupon.put("status", 1);
        host.backend.store().put("sa.coupons", new ArrayList<Object>(Arrays.asList(coupon)));

        Application app = host.app;
        // Binding either Bluetooth service returns the binder of a service built by Robolectric,
        // so the SDKs' bindService calls reach working services.
        for (Class<? extends Service> service : Arrays.asList(BluetoothService.class, ArtcBlueToothService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        new JuliObu("JL-SC-01", "00:11:22:33:66:01", card, JuliObu.Profile.QILU, true).startAdvertising();
        // This cache entry tells the read page which kind of OBU to drive.
        CacheStore.putString("ObuDevice", "JU_LI");

        // balance: the read card on the recharge-by-read page
        Activity balance = readOverBluetooth("readRecharge");
        Intent byRead = startedOf(balance, RechargeByReadActivity.class);
        assertNotNull(byRead);
        Activity page = host.start(byRead);
        assertEquals(cardNo, ((TextView) page.findViewById(R.id.tv_card_no)).getText().toString());
        assertEquals("SIM0001", ((TextView) page.findViewById(R.id.tv_card_info)).getText().toString());
        // The card holds 12345 in cents, and the page shows 123.45.
        assertTrue(((TextView) page.findViewById(R.id.tv_card_balance)).getText().toString().contains("123.45"));
        // the amounts to recharge it with, one of them with a coupon
        List<String> texts = ScreenHarness.texts(page.getWindow().getDecorView());
        // Both the coupon hint and the 200 amount must be on the page.
        assertTrue(texts.toString(), texts.contains("充值可用优惠券") && texts.contains("200元"));

        // passages: the records page for the card and plate read
        Activity traffic = readOverBluetooth("TrafficRecord");
        Intent records = startedOf(traffic, TrafficRecordActivity.class);
        assertNotNull(records);
        assertEquals(cardNo, records.getStringExtra("traffic_etc_card_number"));
        // The plate extra carries the same SIM0001 value that the balance page showed as the card
        // info.
        assertEquals("SIM0001", records.getStringExtra("traffic_car_number"));
        // The records page is started from the captured intent, and its list must include stations
        // from both seeded passages.
        List<String> rows = ScreenHarness.rowTexts((ListView) host.start(records).findViewById(R.id.lv_traffic_record));
        assertTrue(rows.toString(), rows.toString().contains("成都东") && rows.toString().contains("德阳"));
    }

    private static Map<String, Object> passage(long id, String in, String out, String money) {
        Map<String, Object> p = new HashMap<>();
        p.put("id", id);
        // Each passage exits one hour after the base time per unit of id.
        p.put("outTime", 1714528800000L + id * 3600000L);
        p.put("inStation", in);
        p.put("outStation", out);
        p.put("consumeMoney", money);
        return p;
    }

    @Test
    public void nfcReadOpensTheConsumeRecordsAndThePendingWriteupsOfTheCard() throws Exception {
        card.iccApdu("00D6950A025101");
        // A PIN is set on the card for the NFC read.
        card.setPin("313233343536");
        String cardNo = "5101" + card.cardNo().substring(4);
        Map<String, Object> consumes = new HashMap<>();
        List<Map<String, Object>> consumeList = new ArrayList<>();
        consumeList.add(consume(21, "18.00", "成都东", "绵阳"));
        consumeList.add(consume(22, "33.00", "绵阳", "广元"));
        consumes.put(cardNo, consumeList);
        host.backend.store().put("sa.consumes", consumes);
        Map<String, Object> refunds = new HashMap<>();
        List<Map<String, Object>> refundList = new ArrayList<>();
        refundList.add(refund(11, "R1001", "8.00"));
        refundList.add(refund(12, "R1002", "3.50"));
        refunds.put(cardNo, refundList);
        host.backend.store().put("sa.refunds", refunds);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The tests declare NFC hardware, report the NFC feature and turn the adapter on before
        // the page starts.
        shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(true);

        Activity screen = host.start(new Intent(host.app, EtcNfcReadCardActivity.class).setAction("ConsumeRecord"));
        // reading before the card touches the phone: asked to put the card on
        screen.findViewById(R.id.btn_one_key).performClick();
        // With no tag delivered yet, the one-key press can only show the put-the-card-on tip.
        host.await(() -> ShadowDialog.getLatestDialog() instanceof ReadCardTipDialog && ShadowDialog.getLatestDialog().isShowing());
        String tip = ScreenHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(tip, tip.contains(screen.getString(R.string.un_read_your_card)));
        ShadowDialog.getLatestDialog().dismiss();

        // the card touches the phone: its consume records
        SimNfcTag.deliver(screen, SimNfcTag.tapped(card));
        // Delivering the tag completes the pending read, and the page finishes after starting the
        // consume records.
        host.await(screen::isFinishing);
        Intent consume = startedOf(screen, NewConsumeRecordActivity.class);
        assertNotNull(consume);
        assertEquals(cardNo, consume.getStringExtra("traffic_etc_card_number"));
        ListView list = host.start(consume).findViewById(R.id.lv_traffic_record);
        List<String> rows = ScreenHarness.rowTexts(list);
        // Rows show each consume amount with a yuan sign, exactly as the seeded strings give them.
        assertTrue(rows.toString(), rows.contains("¥18.00") && rows.contains("¥33.00"));

        // the write-up list of the card just read (the navigator's page for pending write-ups)
        Activity writeups = host.start(new Intent(host.app, WaitWriteupRecordActivity.class));
        // The write-up page reads the card just read from the NFC page without being given any
        // extra.
        assertTrue(((TextView) writeups.findViewById(R.id.tv_writeup_money)).getText().toString().contains("100.00"));
        List<String> pending = ScreenHarness.rowTexts((ListView) writeups.findViewById(R.id.lv_wait_writeup_record));
        // The pending rows are the two refunds seeded for this card number.
        assertTrue(pending.toString(), pending.toString().contains("8.00") && pending.toString().contains("3.50"));
    }

    /** The NFC page as the host holds it: inside the host's container activity, its base context. */
    public static class HostedNfcReadCardActivity extends EtcNfcReadCardActivity {
        /**
         * Static, so it must be set before the activity is built, which happens in the test below.
         */
        static Activity container;

        @Override
        public Context getBaseContext() {
            // The page's base context is the container activity instead of the context Robolectric
            // attached.
            return container;
        }
    }

    @Test
    public void nfcPageInFrontTakesTheCardTagsOfTheSystem() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(host.app);
        shadowOf(nfc).setEnabled(true);
        HostedNfcReadCardActivity.container = Robolectric.buildActivity(Activity.class).setup().get();

        Robolectric.buildActivity(HostedNfcReadCardActivity.class, new Intent().setAction("ConsumeRecord")).setup();
        // Dispatch is enabled on the container, so the page used its base context's activity and
        // not itself.
        assertSame(HostedNfcReadCardActivity.container, shadowOf(nfc).getEnabledActivity());
    }

    private static Map<String, Object> consume(long id, String amount, String in, String out) {
        Map<String, Object> c = new HashMap<>();
        c.put("id", id);
        // Each record exits the given number of hours after the base time, where the hours equal
        // its id.
        c.put("outTime", 1714528800000L + id * 3600000L);
        c.put("amount", amount);
        c.put("inStation", in);
        c.put("outStation", out);
        return c;
    }

    private static Map<String, Object> refund(long id, String orderNo, String amount) {
        Map<String, Object> r = new HashMap<>();
        r.put("id", id);
        r.put("orderId", orderNo);
        r.put("orderNo", orderNo);
        r.put("vanNumber", "SIM0001");
        r.put("realAmount", amount);
        // Each refund is added the given number of minutes after the base time, where the minutes
        // equal its id.
        r.put("addTime", 1748743200000L + id * 60000L);
        return r;
    }
}
