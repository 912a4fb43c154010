/*
 * Drives OBUManager against a simulated Juli OBU in the QILU profile under Robolectric, and each
 * test builds its own SimCard and JuliObu with a distinct name and address. The shared connect
 * helper starts the simulator advertising before it constructs the manager, and it checks both the
 * success code and the version echoed as hex. The tests then run card reads, a two-step credit
 * load (MAC1, then the card write), record reads, and raw card and ESAM commands. Device faults
 * come from the simulator's public fields and dropLink, and link loss is observed through the
 * manager's connection callback.
 */
package etc.obu.service;

import com.dalviza.blecardsdk.libaries.card_service.bean.CardInformation;
import com.dalviza.blecardsdk.libaries.card_service.bean.CardTransactionRecord;
import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.JuliObu;
import com.solnorix.devicesim.MainLooperWorker;
import com.solnorix.devicesim.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Juli card SDK through OBUManager, as the OBU readers call it, against a simulated Qilu Juli
 * OBU (AirSync handshake, ICC A3, ESAM reset A8, ESAM A4, device queries A5).
 */
@RunWith(RobolectricTestRunner.class)
public class OBUManagerTest {

    /**
     * Advertising starts before the manager exists so that connectDevice has a device to find. The
     * code must be 0, and the info text serves as the failure message. On success the info is the
     * simulator's version as two upper-case hex digits, so version 0x04 gives "04".
     */
    private OBUManager connect(JuliObu obu) {
        obu.startAdvertising();
        OBUManager manager = new OBUManager(RuntimeEnvironment.getApplication());
        ServiceStatus status = manager.connectDevice();
        assertEquals(status.getServiceInfo(), 0, status.getServiceCode());
        assertEquals(String.format("%02X", obu.version), status.getServiceInfo());
        return manager;
    }

    @Test
    public void readsCardRechargesAndReadsSerialThenDisconnects() {
        SimCard card = new SimCard();
        JuliObu obu = new JuliObu("JL-QILU-01", "00:11:22:33:55:01", card, JuliObu.Profile.QILU, true);
        OBUManager manager = connect(obu);

        CardInformation info = new CardInformation();
        ServiceStatus read = manager.getCardInformation(info);
        assertEquals(read.getServiceInfo(), 0, read.getServiceCode());
        assertEquals(card.cardNo(), info.getCardNo());
        assertEquals(10000, info.getBalance());

        // The load amount is 100 on a card holding 10000. The MAC1 reply therefore carries the
        // balance before the load, a_cbb=10000, and the write below must leave 10100 on the card.
        ServiceStatus mac1 = manager.loadCreditGetMac1("T0001", "1401" + card.cardNo(), 100, "010203040506", "123456", "02", "01");
        assertEquals(mac1.getServiceInfo(), 0, mac1.getServiceCode());
        assertTrue(mac1.getServiceInfo(), mac1.getServiceInfo().contains("&a_cbb=10000&"));
        assertTrue(mac1.getServiceInfo(), mac1.getServiceInfo().contains("&a_on=0001"));
        ServiceStatus write = manager.loadCreditWriteCard("20240601" + "120000" + "11223344");
        assertEquals(write.getServiceInfo(), 0, write.getServiceCode());
        assertEquals(10100, card.balance());
        // A second read into the same info object must show 10100, so the reported balance comes
        // from the card after the write.
        manager.getCardInformation(info);
        assertEquals(10100, info.getBalance());

        // The serial reply joins the OBU's serial and the card's ESAM serial as the a_deviceSN and
        // a_deviceContractid pairs.
        ServiceStatus serial = manager.getSerialNumber();
        assertEquals("a_deviceSN=" + obu.serialNumber() + "&a_deviceContractid=" + card.esamSerial(), serial.getServiceInfo());
        // esamTransCommand returns the raw response data with its status word 9000 appended.
        ServiceStatus esam = manager.esamTransCommand("00B0810A08");
        assertEquals(card.esamSerial() + "9000", esam.getServiceInfo());

        manager.disconnectDevice();
        assertFalse(manager.isConnected());
    }

    @Test
    public void cardRefusalsChecksumErrorsAndLinkLoss() throws Exception {
        SimCard card = new SimCard();
        JuliObu obu = new JuliObu("JL-QILU-02", "00:11:22:33:55:02", card, JuliObu.Profile.QILU, true);
        OBUManager manager = connect(obu);
        AtomicBoolean dropped = new AtomicBoolean();
        manager.setOnBleConnectedChanged(() -> dropped.set(true));

        List<CardTransactionRecord> records = new ArrayList<>();
        // A wrong PIN fails with -1 and must leave the caller's list untouched, so the same list
        // can be reused for the correct PIN below.
        ServiceStatus wrongPin = manager.readCardTransactionRecord("111111", 1, records);
        assertEquals(-1, wrongPin.getServiceCode());
        assertTrue(records.isEmpty());
        // five asked of a card that holds one: the one it holds
        ServiceStatus transactions = manager.readCardTransactionRecord("123456", 5, records);
        assertEquals(transactions.getServiceInfo(), 0, transactions.getServiceCode());
        assertEquals(1, records.size());
        assertEquals("2000", records.get(0).getTransAmount());

        // A status word other than 9000 comes back as its bare four hex digits rather than as an
        // error text.
        assertEquals("6A83", manager.cardCommand("00B205C417"));
        // The flag spoils the check byte of one reply, and cardCommand reports that as text naming
        // BCC instead of returning the reply.
        obu.corruptNextReply = true;
        assertTrue(manager.cardCommand("00B095000A").contains("BCC"));

        // Link loss is seen only through the callback set above. The wait idles the main looper on
        // each round so that the callback can run.
        obu.dropLink();
        GattSimWait.until(() -> {
            MainLooperWorker.idleMain();
            return dropped.get();
        });
        // After the drop, cardCommand answers with the not-connected text (设备未连接).
        assertTrue(manager.cardCommand("00B095000A").contains("设备未连接"));
    }

    @Test
    public void obuInfoRefusedByTheDeviceIsReportedAsFailed() {
        JuliObu obu = new JuliObu("JL-QILU-03", "00:11:22:33:55:03", new SimCard(), JuliObu.Profile.QILU, true);
        // This is set before connect, so the helper expects the info "04".
        obu.version = 0x04;
        OBUManager manager = connect(obu);
        // the device refuses C3: the failure comes back, not a timeout
        ServiceStatus info = manager.getObuInfoSDQL();
        assertEquals(-1, info.getServiceCode());
        // 失败 means failed, and the info must contain it along with the -1 code.
        assertTrue(info.getServiceInfo(), info.getServiceInfo().contains("失败"));
        manager.disconnectDevice();
    }
}
