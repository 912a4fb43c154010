/*
 * Covers the debit card write page against the fake backend, steering it down one read path per
 * test. setUp shapes one stored-value card and keeps that card's answer to the read 00B095002B. It
 * also seeds the open order OP2001, whose plate matches the view-model order, and hands that order
 * over. Some tests change the bill or the order before open starts the page. Each card test then
 * checks the refusal text in the card-tip dialog and that the card's read answer and balance are
 * unchanged. tearDown releases the card client, waits for the link to drop and clears the shared
 * order.
 */
package com.solnorix.etc.module.debitcard.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lanritor.bluetooth.manage.ArtcBlueToothService;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.SimCard;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.ktx.ViewModelExtKt;
import com.solnorix.etc.module.ScreenHarness;
import com.solnorix.etc.module.SimNfcTag;
import com.solnorix.etc.module.common.viewmodel.DebitOrderViewModel;
import com.solnorix.etc.module.opencard.bean.DebitCardOrder;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.utils.ReadCardWayHelper;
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
 * The debit card's write page as the home's activation bar opens it (the order in the shared view model, then
 * the page by intent): the server's card for the order, the plate check that enables the button, then the card
 * read over NFC or a Bluetooth OBU and handed with the order to its channel's client. The two clients that open
 * debit accounts (Guizhou, Shandong) read the card through commands the code hides, so the cards here are
 * Sichuan stored-value cards, whose client refuses the order and leaves the card as it was, and a Shandong
 * order goes no further than that read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimNfcTag.Card.class)
public class DebitOpenWriteCardActivityTest {

    private final ScreenHarness host = new ScreenHarness().login();
    private final SimCard card = new SimCard();
    /**
     * The card's answer to one read, taken before any page runs. A later answer that equals it
     * shows the card was not written.
     */
    private String file0015;

    @Before
    public void setUp() {
        Application app = host.app;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(DeviceConnectManger.sLocationPermission);
        // a Sichuan stored-value card (network 5101)
        card.iccApdu("00D6950A025101");
        card.setPin("313233343536");
        file0015 = card.iccApdu("00B095002B");
        // The terminal number the Sichuan client asks the server for, as in the recharge tests.
        host.backend.store().put("param:sc.deposit.device.no", "510100000001");

        Map<String, Object> bill = new HashMap<>();
        bill.put("vanNumber", "贵A12345");
        bill.put("vanPlateColor", "0");
        bill.put("creditChannel", "3");
        bill.put("creditApplicantName", "张三");
        bill.put("creditApplicantIdCard", "520101199001011234");
        // writeStatus starts at "1", and the NFC test checks that it is still "1" after both
        // refusals.
        bill.put("writeStatus", "1");
        Map<String, Object> orders = new HashMap<>();
        // Keyed by the view-model order's openOrderId, which is how the page finds this bill.
        orders.put("OP2001", bill);
        host.backend.store().put("debit.openOrders", orders);
        // the home's activation bar hands the order over through the shared view model
        DebitCardOrder order = new DebitCardOrder();
        order.orderId = "AP1001";
        order.openOrderId = "OP2001";
        order.vanNumber = "贵A12345";
        // Set before any test starts the page. The page is started with a bare intent, so this
        // view-model order is its only source for the order.
        ViewModelExtKt.getViewModel(DebitOrderViewModel.class).getDebitCardOrder().setValue(order);
    }

    @After
    public void tearDown() throws Exception {
        CardHandleClient.logoffAndRelease();
        DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(host.app);
        manger.disConnect();
        host.await(() -> !manger.isConnected());
        // Cleared so the next test's setUp is the only source of the order.
        ViewModelExtKt.getViewModel(DebitOrderViewModel.class).getDebitCardOrder().setValue(null);
        SimNfcTag.removed();
        host.close();
    }

    /** The texts of the tip the page shows for the card read (a progress dialog may show before it). */
    private String dialogText() {
        host.await(() -> ShadowDialog.getLatestDialog() instanceof ReadCardTipDialog && ShadowDialog.getLatestDialog().isShowing());
        return ScreenHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** The page's texts once the order's card came back and the plate check passed. */
    private Activity open() throws Exception {
        Activity screen = host.start(new Intent(host.app, DebitOpenWriteCardActivity.class));
        // If the plate check fails, the test fails here, before any card is touched.
        assertTrue(screen.findViewById(R.id.btn_one_key).isEnabled());
        return screen;
    }

    @Test
    public void overNfcAStoredValueCardIsRefusedAndSoIsAnotherCardAfterIt() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(true);
        // The read way is switched to NFC before the page starts, and the tip text checked below
        // confirms it.
        ReadCardWayHelper.switchToNfcReadWay(host.app);
        Activity screen = open();
        String shown = ScreenHarness.texts(screen.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains(screen.getString(R.string.d_nfc_tip_read_active)));

        // the card is read, then its channel's client refuses to open a debit account on it
        ScreenHarness.forgetLastTap();
        SimNfcTag.deliver(screen, SimNfcTag.tapped(card));
        String refused = dialogText();
        assertTrue(refused, refused.contains("该渠道不支持开通记账卡"));
        // Same read answer as before the tap and a balance still at 10000: nothing was written.
        assertEquals(file0015, card.iccApdu("00B095002B"));
        assertEquals(10000, card.balance());
        ShadowDialog.getLatestDialog().dismiss();

        // the first card read is the one the page asks for: another card is not written
        SimCard other = new SimCard();
        other.iccApdu("00D6950A025101");
        other.iccApdu("00D6950C082300000000000009");
        other.setPin("313233343536");
        // This second card's read answer is captured the same way before its tap.
        String other0015 = other.iccApdu("00B095002B");
        ScreenHarness.forgetLastTap();
        SimNfcTag.deliver(screen, SimNfcTag.tapped(other));
        String wrongCard = dialogText();
        // The tip names the first card's number, built as in setUp with 5101 over its first four
        // characters.
        assertTrue(wrongCard, wrongCard.contains("5101" + card.cardNo().substring(4)));
        assertEquals(other0015, other.iccApdu("00B095002B"));
        assertEquals("1", ((Map<?, ?>) ((Map<?, ?>) host.backend.store().get("debit.openOrders")).get("OP2001"))
                .get("writeStatus"));
    }

    @Test
    public void theOldCardOfAnApplicationNotYetReceivedIsNotCancelled() throws Exception {
        Map<String, Object> oldCard = new HashMap<>();
        oldCard.put("cardNo", "52011234567890123456");
        // Mutable lists are used because List.of alone cannot be changed. That way the final
        // assertion shows the backend left the old card in place, not merely that it could not
        // remove it.
        host.backend.store().put("cancel.cards", new ArrayList<>(List.of(oldCard)));
        Map<String, Object> application = new HashMap<>();
        application.put("orderId", "AP1001");
        application.put("orderStatus", 5);
        application.put("cancelCardNo", "52011234567890123456");
        host.backend.store().put("cancel.applications", new ArrayList<>(List.of(application)));
        // Sets otherProvince on the same order object setUp put in the view model, before the page
        // starts.
        ViewModelExtKt.getViewModel(DebitOrderViewModel.class).getDebitCardOrder().getValue().otherProvince = 1;

        host.start(new Intent(host.app, DebitOpenWriteCardActivity.class));
        // The failure dialog is read straight after start, with no card tap and no wait.
        String refused = ScreenHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(refused, refused.contains("销卡失败"));
        // cancel.cards still holds exactly the old card.
        assertEquals(List.of(oldCard), host.backend.store().get("cancel.cards"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aShandongOrderPassesItsPlateCheckAndStopsAtTheHiddenCardRead() throws Exception {
        Map<String, Object> bill = new HashMap<>();
        bill.put("vanNumber", "鲁B67890");
        bill.put("vanPlateColor", "1");
        bill.put("creditChannel", "3701");
        bill.put("creditApplicantName", "李四");
        bill.put("creditApplicantIdCard", "370202198505052345");
        bill.put("writeStatus", "1");
        ((Map<String, Object>) host.backend.store().get("debit.openOrders")).put("OP2001", bill);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(true);
        ReadCardWayHelper.switchToNfcReadWay(host.app);
        Activity screen = open();

        SimCard shandong = new SimCard();
        // Shaped only with the network command; no PIN is set on this card.
        shandong.iccApdu("00D6950A023701");
        String file0015 = shandong.iccApdu("00B095002B");
        ScreenHarness.forgetLastTap();
        SimNfcTag.deliver(screen, SimNfcTag.tapped(shandong));
        // the plate check passed; Shandong's client then reads the card through hidden commands
        String stopped = dialogText();
        // The page stops with the could-not-read tip, and the card's read answer is unchanged.
        assertTrue(stopped, stopped.contains(screen.getString(R.string.un_read_your_card)));
        assertEquals(file0015, shandong.iccApdu("00B095002B"));
    }

    @Test
    public void overBluetoothTheObuIsConnectedAndAStoredValueCardIsRefused() throws Exception {
        Application app = host.app;
        // For each of the two SDK services, a real instance is set up and its binder registered,
        // so a bindService for either one connects.
        for (Class<? extends Service> service : Arrays.asList(BluetoothService.class, ArtcBlueToothService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        // The OBU wraps the card from setUp, so the unchanged-card checks below read the same card
        // the page reached.
        new JuliObu("JL-SC-02", "00:11:22:33:66:02", card, JuliObu.Profile.QILU, true).startAdvertising();
        ReadCardWayHelper.useObuReadWay();
        CacheStore.putString("ObuDevice", "JU_LI");
        Activity screen = open();
        String shown = ScreenHarness.texts(screen.getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains(screen.getString(R.string.d_juli_tip_read_active)));

        ScreenHarness.forgetLastTap(screen.findViewById(R.id.btn_one_key));
        screen.findViewById(R.id.btn_one_key).performClick();
        String refused = dialogText();
        assertTrue(refused, refused.contains("该渠道不支持开通记账卡"));
        // The OBU link is still up after the refusal; tearDown is what disconnects it.
        assertTrue(DeviceConnectManger.getDeviceConnectManger(app).isConnected());
        assertEquals(file0015, card.iccApdu("00B095002B"));
        assertEquals(10000, card.balance());
        // The page stays open so the user can try again.
        assertFalse(screen.isFinishing());
    }
}
