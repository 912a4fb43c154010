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
import com.solnorix.devicesim.SimCardReader;
import com.solnorix.etc.jiangsu.DefaultCardHandler;
import com.solnorix.etc.jiangsu.SiChuanCardClient;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.shanxi.ShanxiCardHandler;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.host.HostServices;
import com.solnorix.etc.reader.DeviceConnectManger;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.HcbFile0018;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // the client of an earlier test (and its reader) is dropped, as the screens do on leaving
        CardHandleClient.logoffAndRelease();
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

    /**
     * The card read as the screens do it, through a card reader: the client of the current channel
     * reads the card number, then the client of the channel file 0015 names reads the card.
     */
    private CardHandleClient readCard(SimCardReader reader) throws Exception {
        return MainLooperWorker.call(() -> {
            CardHandleClient client = withReader(CardHandleClient.obtainClient(RuntimeEnvironment.getApplication()), reader);
            client.readCardNumber();
            CardHandleClient detected = withReader(CardHandleClient.obtainClient(RuntimeEnvironment.getApplication()), reader);
            if (detected != client) {
                detected.readCardNumber();
            }
            detected.readUserCard(true);
            return detected;
        });
    }

    private static CardHandleClient withReader(CardHandleClient client, SimCardReader reader) throws InterruptedException {
        if (client.getReader() != reader) {
            // a new client first sets itself up (terminal number) in the background
            Thread.sleep(100);
            client.setReader(reader);
        }
        return client;
    }

    private static Exception loadError(CardHandleClient client, int amount, String orderNo) throws Exception {
        return MainLooperWorker.call(() -> {
            try {
                client.Load(amount, orderNo);
                return null;
            } catch (Exception e) {
                return e;
            }
        });
    }

    @Test
    public void channelFollowsTheNetworkNumberInFile0015() throws Exception {
        SimCardReader reader = new SimCardReader(card);
        // the simulated card's network 1401 belongs to no province client: read only, no load
        CardHandleClient client = readCard(reader);
        assertEquals(CardHandleClient.EtcChannel.DEFAULT, CardHandleClient.getCurrentChannel());
        assertTrue(client instanceof DefaultCardHandler);
        assertEquals(card.cardNo(), client.getCardNum());
        assertNotNull(loadError(client, 100, "DEF-1"));
        assertEquals(10000, card.balance());

        card.iccApdu("00D6950A026101");
        client = readCard(reader);
        assertEquals(CardHandleClient.EtcChannel.SHAN_XI, CardHandleClient.getCurrentChannel());
        assertTrue(client instanceof ShanxiCardHandler);
        assertEquals("6101" + card.cardNo().substring(4), client.getCardNum());
        assertEquals(client.getCardNum(), com.storage.cache.CacheStore.getString("CardNumber"));
    }

    @Test
    public void shanxiLoadStopsAtTheCardsStatusWordThenCreditsAndKeepsHistory() throws Exception {
        card.iccApdu("00D6950A026101");
        CardHandleClient client = readCard(new SimCardReader(card));
        assertTrue(client instanceof ShanxiCardHandler);

        // the card refuses the PIN (63C2): the load stops with the APDU error, nothing is credited
        Exception refused = loadError(client, 500, "SX-1");
        assertEquals(ReportErrorEnum.ERR_APDU.prefix + "63C2", refused.getMessage());
        assertEquals(10000, card.balance());
        assertEquals(null, backend.store().get("deposit:SX-1"));

        card.setPin("313233343536");
        Map<String, String> loaded = MainLooperWorker.call(() -> client.Load(500, "SX-2"));
        assertEquals("10500", loaded.get("balanceAf"));
        assertEquals(8, loaded.get("TAC").length());
        assertEquals(10500, card.balance());
        assertEquals(client.getCardNum(), ((Map<?, ?>) backend.store().get("deposit:SX-2")).get("cardNo"));

        // records are read until the card answers 6A83: the first record and the load
        List<HcbFile0018> history = MainLooperWorker.call(() -> client.readCardHistoryTimed(50));
        assertEquals(2, history.size());
        assertEquals(500, history.get(0).amount);
        assertEquals(2, new org.json.JSONArray(CardHandleClient.buildHistoryJson(client.getCardNum())).length());
        assertEquals("[]", CardHandleClient.buildHistoryJson("5101" + card.cardNo().substring(4)));

        // a card of another channel, read by this client, is refused before any load command
        card.iccApdu("00D6950A025101");
        MainLooperWorker.call(() -> client.readUserCard(true));
        assertEquals("卡片不是三秦通卡", loadError(client, 500, "SX-3").getMessage());
        assertEquals(10500, card.balance());
    }

    @Test
    public void cardNumberAndTerminalNumberRules() {
        HostServices.registerDefaults();
        // debit card: characters 8-9 of the 20-digit number are 23; Jiangsu card: 3201 and 2210 at 8-11
        assertTrue(CardHandleClient.isDebitCard("61010000230000000001"));
        assertFalse(CardHandleClient.isDebitCard("6101000023000000001"));
        assertTrue(CardHandleClient.isJiangSuCard("32010000221000000001"));
        assertFalse(CardHandleClient.isJiangSuCard("37010000221000000001"));

        // terminal number: production or test number by server environment, unless configured
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.PRO);
        assertEquals("025100000002", CardHandleClient.EtcChannel.SHAN_XI.getTerminalId());
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.TEST);
        assertEquals("055500000002", CardHandleClient.EtcChannel.getTerminalIdByCardNo("61010000230000000001"));
        HostServices.putOnlineConfig("etc_device_no_list", "[{\"netNo\":\"6101\",\"terminalId\":\"610100000099\"}]");
        try {
            assertEquals("610100000099", CardHandleClient.EtcChannel.SHAN_XI.getTerminalId());
            assertEquals("055500000003", CardHandleClient.EtcChannel.JIANG_SU.getTerminalId());
            HostServices.putOnlineConfig("etc_device_no_list", "[{");
            assertEquals("055500000002", CardHandleClient.EtcChannel.SHAN_XI.getTerminalId());
        } finally {
            HostServices.putOnlineConfig("etc_device_no_list", "");
            EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.PRO);
        }
    }
}
