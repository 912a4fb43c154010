/*
 * Drives BleClient against a simulated OBU on the Robolectric Bluetooth stack. The first test
 * covers connect, handshake, ICC and ESAM APDUs, serial read and disconnect. The second covers a
 * card error word, a reply timeout and a dropped link. The third feeds FrameReassembler a reply
 * whose second frame is malformed.
 */
package com.dratetia.bleapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.dratetia.bleapi.framing.FrameReassembler;
import com.dratetia.bleapi.framing.FrameSplitter;
import com.dratetia.bleapi.model.ServiceStatus;
import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.SimObu;
import com.solnorix.devicesim.SimCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ChengGu OBU (CHENGGU_OBU): the calls ChengGuObuReader makes on BleClient, against a simulated
 * AirSync OBU.
 */
@RunWith(RobolectricTestRunner.class)
public class BleClientTest {

    @Test
    public void connectExchangeApdusReadSerialAndDisconnect() {
        SimCard card = new SimCard();
        SimObu obu = new SimObu("ETC-OBU-01", "00:11:22:33:44:55", card, false);
        obu.startAdvertising();
        // BleClient is a process-wide singleton, so each test sets the context again. Each
        // simulated device has its own name and address.
        BleClient client = BleClient.getInstance();
        client.setContext(RuntimeEnvironment.getApplication());

        ServiceStatus connect = client.scanForDevice();
        assertEquals(connect.getMessage(), 0, connect.getCode());
        assertTrue(client.isConnected());
        assertTrue(client.handshake());

        ServiceStatus icc = client.sendIcc("00B095000A");
        assertEquals(icc.getMessage(), 0, icc.getCode());
        // The expected answer comes from the same SimCard. The result is upper-cased because the
        // client's hex case is not fixed by this test.
        assertEquals(card.iccApdu("00B095000A"), ((String) icc.getInfo()).toUpperCase());

        ServiceStatus esam = client.sendEsam("00B081001B");
        assertEquals(card.esamApdu("00B081001B"), ((String) esam.getInfo()).toUpperCase());

        assertEquals(obu.serial(), client.readSerialNumber());

        client.disconnect();
        assertFalse(client.isConnected());
    }

    @Test
    public void silentDeviceTimesOutAndDroppedLinkEndsTheSession() throws Exception {
        SimCard card = new SimCard();
        SimObu obu = new SimObu("ETC-OBU-02", "00:11:22:33:44:56", card, false);
        obu.startAdvertising();
        BleClient client = BleClient.getInstance();
        client.setContext(RuntimeEnvironment.getApplication());
        assertEquals(0, client.scanForDevice().getCode());

        // a card status word other than 9000 is the card's answer, passed on as data
        assertEquals("6A82", ((String) client.sendIcc("00B0990000").getInfo()).toUpperCase());

        // With the simulated device silent, the send must end with code -1 instead of blocking.
        obu.silent = true;
        ServiceStatus timeout = client.sendIcc("00B095000A");
        assertEquals(-1, timeout.getCode());
        // Reset so the device answers again before the link is dropped.
        obu.silent = false;

        obu.dropLink();
        // The disconnect arrives asynchronously, so the test waits for it before checking the
        // state.
        GattSimWait.until(() -> !client.isConnected());
        assertFalse(client.isConnected());
        // After the drop, a send fails with -1 instead of reaching a device.
        assertEquals(-1, client.sendIcc("00B095000A").getCode());
    }

    @Test
    public void replyCutShortByAMalformedFrameIsNotDelivered() {
        // two segments, a frame each, as IndicationState reads them; the second frame comes as a
        // bare 4-byte header
        List<byte[]> frames = new FrameSplitter(95, 200).split(new byte[150]);
        AtomicReference<byte[]> got = new AtomicReference<>();
        // The first argument matches the splitter's first argument. The reassembled payload, if
        // any, is stored in got.
        FrameReassembler reassembler = new FrameReassembler(95, 20, got::set);
        reassembler.receive(frames.get(0));
        reassembler.receive(new byte[] {(byte) 0xFE, 0x01, 0x00, 0x04});
        // The partial reply is discarded, so nothing reaches the consumer.
        assertNull(got.get());
    }
}
