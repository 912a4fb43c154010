/*
 * Drives CardHandleClient through a simulated card, a simulated Juli OBU or a SimCardReader, and
 * an in-process Backend whose store() is both seeded and inspected. setUp starts the backend and
 * fixes the device id; tearDown releases the client, drops the OBU link and stops the backend.
 * Helpers run card work on the main looper through MainLooperWorker.call and wait for asynchronous
 * callbacks with GattSimWait.until, idling the main looper on each poll. The one SimCard is shared
 * by every reader and OBU in a test, so APDUs sent straight to it change what the clients read
 * next.
 */
package com.solnorix.etc.card;

import com.solnorix.etc.reader.DeviceConnectManger;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;
import android.content.ComponentName;

import com.elvelin.gz.hcb.HcbClient;
import com.elvelin.gz.hcb.UserCard;
import com.lannovio.android_gvbledevicesdk.manage.service.BluetoothService;
import com.lanritor.bluetooth.manage.ArtcBlueToothService;
import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.MainLooperWorker;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.SimCardReader;
import com.solnorix.etc.channel.bean.DeviceInfo;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.jiangsu.SiChuanCardClient;
import com.solnorix.etc.plugins.EtcPublicFun;
import com.solnorix.etc.shanxi.ShanxiCardHandler;
import com.solnorix.etc.utils.ReportErrorEnum;
import com.solnorix.host.HostServices;
import com.storage.cache.CacheStore;
import com.synevik.gpc.TdwGenPClient;
import com.solnorix.etc.model.DeviceInfoRepository;
import com.solnorix.etc.model.ResultCallback;
import com.solnorix.etc.utils.ReadCardWayHelper;
import com.solnorix.etcobureader.reader.BluetoothConnectCallback;
import com.solnorix.etcobureader.reader.HcbFile0018;
import com.solnorix.etcobureader.reader.ObuConnectManger;
import com.solnorix.etcobureader.reader.ObuReader;
import com.solnorix.utils.AppContext;
import com.solnorix.utils.TicketStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Card loading as the read and write screens run it: the OBU reader from the connect manager, the
 * channel detected from file 0015, the province client from obtainClient, the load against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHandleClientTest {
    /**
     * Started fresh for each test; its store is keyed by strings such as "param:", "device:",
     * "sa.orders" and "deposit:" that the helpers and assertions share.
     */
    private Backend backend;
    /**
     * Each test instance gets its own card, so PIN and network changes made by one test do not
     * leak into another.
     */
    private final SimCard card = new SimCard();

    @Before
    public void setUp() {
        backend = Backend.start();
        // the plug-in's start hands over the context; the phone's id is the device fingerprint
        AppContext.init(RuntimeEnvironment.getApplication());
        // The fingerprint built from this id is the key sichuanCardInJuliObu uses for the device
        // record, so it must be set before that helper runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void tearDown() throws Exception {
        // Runs before the disconnect; both steps use the same application instance, so the
        // connection from connectJuliObu is the one closed here.
        CardHandleClient.logoffAndRelease();
        DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(RuntimeEnvironment.getApplication());
        manger.disConnect();
        // The wait idles the main looper on each poll so that posted disconnect work can run
        // before isConnected is checked.
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return !manger.isConnected();
        });
        // Stopped last, after the link is down, so nothing still talking to the server sees it
        // vanish mid-call.
        backend.stop();
    }

    /** a Sichuan card (network 5101), the terminal numbers the server hands out, the OBU connected */
    private void sichuanCardInJuliObu() throws Exception {
        // Writing a network number into the card is how the tests choose a channel; later tests
        // write 1401 or 6101 the same way to switch.
        card.iccApdu("00D6950A025101");
        // The deposit parameter and the device record carry the same terminal number, and the
        // network value is its first eight digits.
        backend.store().put("param:sc.deposit.device.no", "510100000001");
        Map<String, Object> device = new HashMap<>();
        device.put("tNo", "510100000001");
        device.put("nNo", "51010000");
        backend.store().put("device:" + TicketStore.getFingerPrint(), device);
        connectJuliObu();
        // the screens fetch the terminal number before building a client
        final AtomicReference<Object> info = new AtomicReference<>();
        // Either callback fills the reference, so the wait below always ends; on failure the
        // assertion message shows the ErrorCode through String.valueOf.
        DeviceInfoRepository.getInstance().queryDeviceInfo(null, false, new ResultCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo result) {
                info.set(result);
            }

            @Override
            public void onFailure(ErrorCode errorCode) {
                info.set(errorCode);
            }
        });
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return info.get() != null;
        });
        assertTrue(String.valueOf(info.get()), info.get() instanceof DeviceInfo);
    }

    /** the recharge order the wallet paid: the server loads a card only for a paid order */
    @SuppressWarnings("unchecked")
    private void paidOrder(String orderNo) {
        // All paid orders share one map under "sa.orders", created on first use and keyed by order
        // number; paying the same number twice replaces the entry.
        Map<String, Object> order = new HashMap<>();
        order.put("orderNo", orderNo);
        order.put("status", 1);
        ((Map<String, Object>) backend.store().computeIfAbsent("sa.orders", k -> new HashMap<String, Object>()))
                .put(orderNo, order);
    }

    /** as the read screens do: read the number, and when the channel changed, take the new client */
    private static CardHandleClient detectClient() throws Exception {
        // Runs on the main looper and hands the client back. The first client reads file 0015; if
        // its channel differs from the card's network, isChannelChanged is set and obtainClient
        // then returns the client of the detected channel, which must read the number again so
        // getCardNum is filled.
        return MainLooperWorker.call(() -> {
            CardHandleClient c = CardHandleClient.obtainClient(RuntimeEnvironment.getApplication());
            c.readCardNumber();
            if (CardHandleClient.isChannelChanged()) {
                c = CardHandleClient.obtainClient(RuntimeEnvironment.getApplication());
                c.readCardNumber();
            }
            return c;
        });
    }

    /** the load as the write screen starts it; the map answered or the error */
    private static Object load(CardHandleClient client, int amount, String orderId) throws Exception {
        // Only onMapResponse and onReadError fill the reference, so the wait ends on a load result
        // or an error; onCardRead and onResponse do not end it.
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
            public void onReadError(Exception ex) {
                loaded.set(ex);
            }
        });
        // Amount is in the card's balance unit: a 500 load on a 10000 balance gives 10500.
        client.sendCommand(amount, orderId);
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return loaded.get() != null;
        });
        return loaded.get();
    }

    private void connectJuliObu() throws Exception {
        // the system's part of binding the services the reader SDKs bind
        Application app = RuntimeEnvironment.getApplication();
        // Each SDK service binds by intent; the shadow answers that intent with the service's own
        // binder, as the system would.
        for (Class<? extends Service> service : Arrays.asList(BluetoothService.class, ArtcBlueToothService.class)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(null));
        }
        // Advertising makes the simulated OBU findable before connectDevice scans for it.
        new JuliObu("JL-SC-01", "00:11:22:33:66:01", card, JuliObu.Profile.QILU, true).startAdvertising();
        ReadCardWayHelper.useObuReadWay();
        DeviceConnectManger manger = DeviceConnectManger.getDeviceConnectManger(RuntimeEnvironment.getApplication());
        // The device type is set on the shared manager before connectDevice, which uses it to pick
        // the reader.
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
        // The callback may arrive only after main-looper work, hence the idle inside the wait.
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return result.get() != null;
        });
        // On failure the string carries the ConnectStatus, which the assertion prints.
        assertEquals("success", result.get());
    }

    @Test
    public void detectsSichuanCardFrom0015AndLoadsIt() throws Exception {
        // the Sichuan client presents the ASCII default PIN
        card.setPin("313233343536");
        // The PIN is set before connecting so the connected OBU reads a card that already accepts
        // the client's PIN.
        sichuanCardInJuliObu();

        CardHandleClient client = detectClient();
        assertEquals(CardHandleClient.EtcChannel.SI_CHUAN, CardHandleClient.getCurrentChannel());
        assertTrue(client instanceof SiChuanCardClient);
        UserCard userCard = MainLooperWorker.call(() -> client.readUserCard(true));
        // 10000 is the card's starting balance, unchanged by connecting or reading.
        assertEquals(10000, userCard.getBalance());
        // The reported number is the network just written followed by the card's own number from
        // its fifth digit on.
        assertEquals("5101" + card.cardNo().substring(4), client.getCardNum());

        // unpaid, the server refuses the credit for load and the card keeps its balance
        Object refused = load(client, 500, "ORDER-1");
        // Refused while the order is unpaid: nothing is written to the card and no deposit record
        // appears.
        assertTrue(String.valueOf(refused), refused instanceof Exception);
        assertEquals(10000, card.balance());
        assertNull(backend.store().get("deposit:ORDER-1"));

        // The same order number is retried after paying, so one order can be refused and then
        // accepted.
        paidOrder("ORDER-1");
        Object loaded = load(client, 500, "ORDER-1");
        assertTrue(String.valueOf(loaded), loaded instanceof Map);
        Map<?, ?> map = (Map<?, ?>) loaded;
        // balanceAf comes back as a string: 10000 + 500 = "10500", matching the card's own
        // balance.
        assertEquals("10500", map.get("balanceAf"));
        assertEquals(8, String.valueOf(map.get("TAC")).length());
        assertEquals(10500, card.balance());
        Map<?, ?> deposit = (Map<?, ?>) backend.store().get("deposit:ORDER-1");
        assertNotNull(deposit);
        // The deposit record carries the number the client reported, network prefix included.
        assertEquals(client.getCardNum(), deposit.get("cardNo"));
    }

    @Test
    public void loadStopsOnTheCardsStatusWordAndOtherNetworksAreOnlyRead() throws Exception {
        // the card keeps its own PIN (123456 in BCD), which the Sichuan client does not present
        sichuanCardInJuliObu();
        CardHandleClient client = detectClient();
        assertTrue(client instanceof SiChuanCardClient);
        MainLooperWorker.call(() -> client.readUserCard(true));
        paidOrder("ORDER-2");
        Object refused = load(client, 500, "ORDER-2");
        // With no PIN set the card rejects the client's PIN, and the error message carries the
        // card's status word 63C2.
        assertTrue(String.valueOf(refused), refused instanceof Exception && ((Exception) refused).getMessage().contains("63C2"));
        assertEquals(10000, card.balance());
        assertNull(backend.store().get("deposit:ORDER-2"));

        // a network no province client is written for (1401): the card is read, not loaded
        card.iccApdu("00D6950A021401");
        // The same card, now with network 1401, is detected again; with no province client for it
        // the DEFAULT channel is used.
        CardHandleClient other = detectClient();
        assertEquals(CardHandleClient.EtcChannel.DEFAULT, CardHandleClient.getCurrentChannel());
        assertEquals(10000, MainLooperWorker.call(() -> other.readUserCard(true)).getBalance());
        // The default client reads the balance but its load ends in an exception and the card
        // keeps 10000.
        assertTrue(load(other, 500, "ORDER-3") instanceof Exception);
        assertEquals(10000, card.balance());
    }

    /**
     * The card read through a card reader as the screens read it: the client of the current
     * channel reads the card number, then the client of the channel file 0015 names reads the card.
     */
    private static CardHandleClient readCard(SimCardReader reader) throws Exception {
        // Unlike detectClient, this compares the two obtained clients by identity rather than
        // asking isChannelChanged, and gives each the reader before use.
        return MainLooperWorker.call(() -> {
            CardHandleClient client = withReader(CardHandleClient.obtainClient(RuntimeEnvironment.getApplication()), reader);
            client.readCardNumber();
            CardHandleClient detected = withReader(CardHandleClient.obtainClient(RuntimeEnvironment.getApplication()), reader);
            // A second readCardNumber is needed only when obtainClient returned a different
            // object; the same object already holds the number.
            if (detected != client) {
                detected.readCardNumber();
            }
            detected.readUserCard(true);
            return detected;
        });
    }

    private static CardHandleClient withReader(CardHandleClient client, SimCardReader reader) throws Exception {
        // The wait and the reader swap happen only when the client does not already hold this
        // reader, so a reused client is not waited on again. The wait reads HcbClient's private
        // terminalId by reflection and polls without idling the main looper, as the setup runs in
        // the background.
        if (client.getReader() != reader) {
            // a new client first sets itself up (terminal number) in the background
            Field terminalId = HcbClient.class.getDeclaredField("terminalId");
            terminalId.setAccessible(true);
            GattSimWait.until(() -> terminalId.get(client) != null);
            client.setReader(reader);
        }
        return client;
    }

    @Test
    public void shanxiCardIsLoadedReadBackUntil6A83AndOtherChannelsAreRefused() throws Exception {
        // Network 6101 selects the SHAN_XI channel on detection; the PIN is set so the load can
        // pass the card's PIN check.
        card.iccApdu("00D6950A026101");
        card.setPin("313233343536");
        CardHandleClient client = readCard(new SimCardReader(card));
        assertEquals(CardHandleClient.EtcChannel.SHAN_XI, CardHandleClient.getCurrentChannel());
        assertTrue(client instanceof ShanxiCardHandler);
        assertEquals("6101" + card.cardNo().substring(4), client.getCardNum());
        // Reading the card also stores its number in CacheStore under "CardNumber".
        assertEquals(client.getCardNum(), CacheStore.getString("CardNumber"));

        paidOrder("SX-1");
        // Load is called directly and returns its map, unlike the callback path used for the
        // Sichuan client.
        Map<String, String> loaded = MainLooperWorker.call(() -> client.Load(500, "SX-1"));
        assertEquals("10500", loaded.get("balanceAf"));
        assertEquals(8, loaded.get("TAC").length());
        assertEquals(10500, card.balance());
        assertEquals(client.getCardNum(), ((Map<?, ?>) backend.store().get("deposit:SX-1")).get("cardNo"));

        // records are read until the card answers 6A83: the first record and the load
        List<HcbFile0018> history = MainLooperWorker.call(() -> client.readCardHistoryTimed(50));
        // Two records: the card's first record and the 500 load, with the load at index 0.
        assertEquals(2, history.size());
        assertEquals(500, history.get(0).amount);
        // The history JSON is built per card number: two entries for the number just read, "[]"
        // for the same card under network 5101.
        assertEquals(2, new org.json.JSONArray(CardHandleClient.buildHistoryJson(client.getCardNum())).length());
        assertEquals("[]", CardHandleClient.buildHistoryJson("5101" + card.cardNo().substring(4)));

        // a card of another channel, read by this client, is refused before any load command
        card.iccApdu("00D6950A025101");
        MainLooperWorker.call(() -> client.readUserCard(true));
        // The exception is caught inside the worker and returned, so its message can be compared;
        // the balance stays at 10500 from the earlier load.
        Exception refused = MainLooperWorker.call(() -> {
            try {
                client.Load(500, "SX-2");
                return null;
            } catch (Exception e) {
                return e;
            }
        });
        assertEquals("卡片不是三秦通卡", refused.getMessage());
        assertEquals(10500, card.balance());
    }

    @Test
    public void guizhouVersionUpdateRefusedByTheServerFails() throws Exception {
        // the Qiantong server stand-in answers the one request with the error code 99
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                in.readFully(new byte[in.readInt()]);
                byte[] answer = "{\"responseCode\":\"99\"}".getBytes(StandardCharsets.UTF_8);
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeInt(answer.length);
                out.write(answer);
            } catch (IOException ignored) {
            }
        }).start();
        // The handler is built directly, not through obtainClient, and its private tgc in
        // HcbClient is replaced by reflection so its server calls go to the local socket.
        GuiZhouCardHandler client = new GuiZhouCardHandler(RuntimeEnvironment.getApplication());
        TdwGenPClient tgc = new TdwGenPClient();
        tgc.init("localhost", server.getLocalPort(), "52010000", "520100000001", 5000, 0, "");
        Field field = HcbClient.class.getDeclaredField("tgc");
        field.setAccessible(true);
        field.set(client, tgc);
        // Every APDU is answered with four zero bytes, so the only meaningful input is the
        // server's answer; the error message is ERR_HTTP's prefix followed by the server's code
        // 99.
        client.setReader(new SimCardReader(card) {
            @Override
            public byte[] apdu(String command) {
                return new byte[4];
            }
        });
        Exception refused = assertThrows(Exception.class, () -> client.UpdateCardVersion((byte) 0x40));
        assertEquals(ReportErrorEnum.ERR_HTTP.prefix + "99", refused.getMessage());
        server.close();
    }

    @Test
    public void cardNumberAndTerminalNumberRules() {
        // Defaults are registered first so putOnlineConfig below has a host to write into.
        HostServices.registerDefaults();
        // debit card: characters 8-9 of the 20-digit number are 23; Jiangsu card: 3201 and 2210 at 8-11
        assertTrue(CardHandleClient.isDebitCard("61010000230000000001"));
        // The same digits with one fewer character (19) are rejected, so the length is checked as
        // well as the 23.
        assertFalse(CardHandleClient.isDebitCard("6101000023000000001"));
        assertTrue(CardHandleClient.isJiangSuCard("32010000221000000001"));
        // Changing the prefix from 3201 to 3701 is enough to fail the Jiangsu check.
        assertFalse(CardHandleClient.isJiangSuCard("37010000221000000001"));

        // terminal number: production or test number by server environment, unless configured
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.PRO);
        assertEquals("025100000002", CardHandleClient.EtcChannel.SHAN_XI.getTerminalId());
        EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.TEST);
        assertEquals("055500000002", CardHandleClient.EtcChannel.getTerminalIdByCardNo("61010000230000000001"));
        // A configured entry for net number 6101 overrides SHAN_XI only; JIANG_SU keeps its TEST
        // fallback 055500000003, and the malformed list "[{" falls back to the default instead of
        // throwing.
        HostServices.putOnlineConfig("etc_device_no_list", "[{\"netNo\":\"6101\",\"terminalId\":\"610100000099\"}]");
        try {
            assertEquals("610100000099", CardHandleClient.EtcChannel.SHAN_XI.getTerminalId());
            assertEquals("055500000003", CardHandleClient.EtcChannel.JIANG_SU.getTerminalId());
            HostServices.putOnlineConfig("etc_device_no_list", "[{");
            assertEquals("055500000002", CardHandleClient.EtcChannel.SHAN_XI.getTerminalId());
        } finally {
            // The config and environment are put back in finally so later tests see the PRO
            // defaults even if an assertion fails.
            HostServices.putOnlineConfig("etc_device_no_list", "");
            EtcPublicFun.getInstance().setServerEnv(EtcPublicFun.ServerEnv.PRO);
        }
    }
}
