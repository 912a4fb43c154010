/*
 * Runs one Guangdong load end to end. A simulated GV OBU carries the card, and DeviceConnectManger
 * connects to it as the JinYi device type. CardHandleClient then detects the card and hands over a
 * GuangdongRechargeClient, and sendCommand drives the load against the in-process Backend. The
 * connect and load callbacks only set AtomicReferences. The test waits on these with
 * GattSimWait.until while idling the main looper, so callbacks posted there can run. The Backend
 * is stopped in finally, so a failing assertion leaves no server running.
 */
package com.solnorix.etc.guangdong;

import com.solnorix.etc.reader.DeviceConnectManger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.elvelin.gz.hcb.UserCard;
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lanritor.bluetooth.manage.ArtcBlueToothService;
import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.MainLooperWorker;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.SimObu;
import com.solnorix.etc.card.CardHandleClient;
import com.solnorix.etc.card.CardReadCallback;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.ObuConnectManger;
import com.solnorix.etcobureader.reader.ObuReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/**
 * Guangdong (Yuetong) load with a Yuetong recharge device: the card is detected from file 0015,
 * the device authenticates against the server in three steps, and the server's instruction lists
 * (read 0015, initialize for load, credit for load) run on the card through the device's A3
 * channel, each answer going back to the server.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (another instrumentation set): the GV SDK keeps process-wide state (the
// connect manager singleton, a static connect callback and service, receivers in the global
// LocalBroadcastManager) that the GV connections of earlier test classes would leave behind.
@Config(instrumentedPackages = "com.solnorix.etc.guangdong")
public class GuangdongRechargeClientTest {

    @Test
    public void yuetongDeviceAuthenticatesAndLoadsTheCardWithTheServersInstructions() throws Exception {
        Backend backend = Backend.start();
        try {
            SimCard card = new SimCard();
            card.iccApdu("00D6950A024401");
            // a Yuetong recharge device: serial (ESAM contract serial) starting 4402
            card.esamApdu("00D6810A024402");
            Application app = RuntimeEnvironment.getApplication();
            // the system's part of binding the services the reader SDKs bind
            for (Class<? extends Service> service : Arrays.asList(BluetoothService.class, ArtcBlueToothService.class)) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                        new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
            }
            new SimObu("GV_SIM_GD", "00:11:22:33:77:01", card, SimObu.Link.AIRSYNC, true).startAdvertising();
            // Any client left from before is logged off, and the OBU way of reading is chosen,
            // before the connect manager is fetched.
            CardHandleClient.logoffAndRelease();
            ReadCardWayHelper.useObuReadWay();
            DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(app);
            // Drains the main looper before the device type is set, so work posted while the
            // manager was obtained runs first.
            MainLooperWorker.idleMain();
            manger.setDeviceType(ObuConnectManger.DEVICE_JIN_YI);
            final AtomicReference<String> connected = new AtomicReference<>();
            // connectFail puts its status into the text, so a failed assertion shows why the
            // connect failed.
            manger.connectDevice(new BluetoothConnectCallback() {
                @Override
                public void startScan() {
                }

                @Override
                public void connectSuccess() {
                    connected.set("success");
                }

                @Override
                public void connectFail(ObuReader.ConnectStatus status) {
                    connected.set("fail " + status);
                }
            }, false);
            GattSimWait.until(() -> {
                MainLooperWorker.idleMain();
                return connected.get() != null;
            });
            assertEquals("success", connected.get());

            // The first client reads the card number. After that, obtainClient can return a
            // different client for the detected channel, which then reads the number itself. The
            // client returned is the one for the card's channel.
            CardHandleClient client = MainLooperWorker.call(() -> {
                CardHandleClient c = CardHandleClient.obtainClient(app);
                c.readCardNumber();
                CardHandleClient detected = CardHandleClient.obtainClient(app);
                if (detected != c) {
                    detected.readCardNumber();
                }
                return detected;
            });
            assertEquals(CardHandleClient.EtcChannel.GUANG_DONG, CardHandleClient.getCurrentChannel());
            assertTrue(client instanceof GuangdongRechargeClient);

            // Holds "done" from onMapResponse or the exception from onReadError, so a failure
            // shows in the assertion message through String.valueOf.
            final AtomicReference<Object> loaded = new AtomicReference<>();
            client.setCallback(new CardReadCallback() {
                @Override
                public void onCardRead(UserCard userCard) {
                }

                @Override
                public void onResponse(String resp) {
                }

                @Override
                public void onMapResponse(Map map) {
                    loaded.set("done");
                }

                @Override
                public void onReadError(Exception ex) {
                    loaded.set(ex);
                }
            });
            // the recharge order the wallet paid: the server opens a bill only for a paid order
            Map<String, Object> order = new HashMap<>();
            // The Backend reads orders from a map stored under sa.orders and keyed by order
            // number.
            order.put("orderNo", "GD-ORDER-1");
            order.put("status", 1);
            Map<String, Object> orders = new HashMap<>();
            orders.put("GD-ORDER-1", order);
            backend.store().put("sa.orders", orders);
            // sendCommand gets 500 and the order number. The load then runs without further calls
            // from the test and ends in onMapResponse or onReadError.
            client.sendCommand(500, "GD-ORDER-1");
            GattSimWait.until(() -> {
                MainLooperWorker.idleMain();
                return loaded.get() != null;
            });
            assertEquals("done", String.valueOf(loaded.get()));
            assertEquals(10500, card.balance());
            // lastBill finds the key of the bill the load created.
            Map<?, ?> bill = (Map<?, ?>) backend.store().get("gd:bill:" + lastBill(backend));
            assertEquals("CONFIRMED", bill.get("status"));
            // Both card numbers are upper-cased, so letter case does not affect the comparison.
            assertEquals(client.getCardNum().toUpperCase(), String.valueOf(bill.get("cardNo")).toUpperCase());
        } finally {
            backend.stop();
        }
    }

    /**
     * Returns the part after gd:bill: of the last matching key that the key-set iteration meets,
     * or an empty string when no key matches. With the single bill this test creates, that is the
     * bill's id.
     */
    private static String lastBill(Backend backend) {
        String last = "";
        for (String key : backend.store().keySet()) {
            if (key.startsWith("gd:bill:")) {
                last = key.substring("gd:bill:".length());
            }
        }
        return last;
    }
}
