package com.solnorix.etc.card;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ComponentName;

import com.elvelin.gz.hcb.UserCard;
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lanritor.bluetooth.manage.ArtcBlueToothService;
import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.MainLooperWorker;
import com.solnorix.devicesim.SimCard;
import com.solnorix.etc.jiangsu.SiChuanCardClient;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.ObuConnectManger;
import com.solnorix.etcobureader.reader.ObuReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card loading as the read and write screens run it: the OBU reader from DeviceConnectManger, the
 * channel detected from file 0015, the province client from obtainClient, the load against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHandleClientTest {
    private Backend backend;
    private final SimCard card = new SimCard();

    @Before
    public void setUp() {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void connectJuliObu() throws Exception {
        // the system's part of binding the services the reader SDKs bind
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> service : Arrays.asList(BluetoothService.class, ArtcBlueToothService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        new JuliObu("JL-SC-01", "00:11:22:33:66:01", card, JuliObu.Profile.QILU, true).startAdvertising();
        ReadCardWayHelper.useObuReadWay();
        DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(RuntimeEnvironment.getApplication());
        manger.setDeviceType(ObuConnectManger.DEVICE_JU_LI);
        final AtomicReference<String> result = new AtomicReference<>();
        manger.connectDevice(new BluetoothConnectCallback() {
            @Override
            public void startScan() {
            }

            @Override
            public void connectSuccess() {
                result.set("success");
            }

            @Override
            public void connectFail(ObuReader.ConnectStatus status) {
                result.set("fail " + status);
            }
        }, false);
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return result.get() != null;
        });
        assertEquals("success", result.get());
    }

    @Test
    public void detectsSichuanCardFrom0015AndLoadsIt() throws Exception {
        // a Sichuan card (network 5101) with the ASCII default PIN
        card.iccApdu("00D6950A025101");
        card.setPin("313233343536");
        backend.store().put("param:sc.deposit.device.no", "510100000001");
        connectJuliObu();

        CardHandleClient client = MainLooperWorker.call(() -> {
            CardHandleClient c = CardHandleClient.obtainClient(RuntimeEnvironment.getApplication());
            c.readCardNumber();
            if (CardHandleClient.isChannelChanged()) {
                c = CardHandleClient.obtainClient(RuntimeEnvironment.getApplication());
                c.readCardNumber();
            }
            return c;
        });
        assertEquals(CardHandleClient.EtcChannel.SI_CHUAN, CardHandleClient.getCurrentChannel());
        assertTrue(client instanceof SiChuanCardClient);
        UserCard userCard = MainLooperWorker.call(() -> client.readUserCard(true));
        assertEquals(10000, userCard.getBalance());
        assertEquals("5101" + card.cardNo().substring(4), client.getCardNum());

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
                loaded.set(map);
            }

            @Override
            public void onError2(Exception ex) {
                loaded.set(ex);
            }
        });
        client.sendCommand(500, "ORDER-1");
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return loaded.get() != null;
        });
        assertTrue(String.valueOf(loaded.get()), loaded.get() instanceof Map);
        Map<?, ?> map = (Map<?, ?>) loaded.get();
        assertEquals("10500", map.get("balanceAf"));
        assertEquals(8, String.valueOf(map.get("TAC")).length());
        assertEquals(10500, card.balance());
        Map<?, ?> deposit = (Map<?, ?>) backend.store().get("deposit:ORDER-1");
        assertNotNull(deposit);
        assertEquals(client.getCardNum(), deposit.get("cardNo"));
    }
}
