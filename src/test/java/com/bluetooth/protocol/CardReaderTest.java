/*
 * Exercises the CardReader singleton the way a device class would. Every callback pushes its
 * result into one shared blocking queue, so the test thread takes scan hits, connect outcomes,
 * CardResult answers and the disconnect notice in order. The first test walks through scan,
 * connect, handshake, a device command, a card APDU list, an ESAM list and a link drop. The second
 * sends a long list to force multi-frame traffic in both directions.
 */
package com.bluetooth.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.bluetooth.BluetoothDevice;

import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.SimObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AiTeSi Qiantong OBU (AITESI_OBU_QIANTONG): the calls QtAiTeSiObuDevice makes on CardReader,
 * against a simulated OBU on FF17 that speaks 0x50 frames.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    /**
     * Types are mixed on purpose: BluetoothDevice, String and CardResult share one queue, and each
     * take is cast to what that step expects.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Test
    public void scanConnectHandshakeExchangeApdusAndDisconnect() throws Exception {
        SimCard card = new SimCard();
        // The same card goes to the simulator and stays here, so expected answers come straight
        // from card.iccApdu and card.esamApdu.
        SimObu obu = new SimObu("AT-QT01", "00:11:22:33:44:88", card, SimObu.Link.FF17, false);
        obu.startAdvertising();
        CardReader reader = CardReader.getInstance();

        // The name prefix "AT" filters the scan results. The device keeps being reported, which is
        // why nextAfterDevices is used after connect.
        reader.startScan("AT", new BleManager.ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                events.offer(device);
            }

            @Override
            public void onScanError(String msg) {
                events.offer(msg);
            }
        });
        BluetoothDevice device = (BluetoothDevice) next();
        assertEquals("AT-QT01", device.getName());

        // The disconnect listener is set before connecting so that the later link drop is caught.
        reader.setDisconnectListener(() -> events.offer("disconnected"));
        reader.connect(RuntimeEnvironment.getApplication(), device, new BleManager.ConnectCallback() {
            @Override
            public void onConnected() {
                events.offer("connected");
            }

            @Override
            public void onConnectError(String msg) {
                events.offer(msg);
            }
        });
        assertEquals("connected", nextAfterDevices());

        reader.handshake(events::offer);
        assertEquals(0, ((CardResult) next()).code);

        reader.sendCommand(SimCard.hex("C0"), events::offer);
        CardResult id = (CardResult) next();
        assertEquals(id.message, 0, id.code);
        // The C0 device command returns the simulator's serial as raw bytes in id.data.
        assertEquals(obu.serial(), SimCard.hexOf(id.data));

        reader.sendPicc(new String[]{"00A40000021001", "00B095000A"}, events::offer);
        CardResult picc = (CardResult) next();
        assertEquals(picc.message, 0, picc.code);
        // After 8210 comes the length 0x12 = 18 and 00, then 8010, entry 01 07 with the 7-byte
        // select, and entry 02 05 with the 5-byte read: 2 + 9 + 7 = 18.
        assertEquals("8210" + "1200" + "8010" + "0107" + "00A40000021001" + "0205" + "00B095000A",
                obu.received.get(obu.received.size() - 1));
        // values holds one answer per APDU, in request order.
        assertEquals(2, picc.values.length);
        assertEquals(card.iccApdu("00B095000A"), picc.values[1].toUpperCase());

        reader.sendEsam(new String[]{"00B081001B"}, events::offer);
        CardResult esam = (CardResult) next();
        assertNotNull(esam.values);
        assertEquals(card.esamApdu("00B081001B"), esam.values[0].toUpperCase());

        // dropLink ends the link from the simulator's side, and the listener set earlier must
        // report it.
        obu.dropLink();
        assertEquals("disconnected", next());
    }

    @Test
    public void longListsTravelInSeveralFrames() throws Exception {
        SimCard card = new SimCard();
        SimObu obu = new SimObu("AT-QT02", "00:11:22:33:44:89", card, SimObu.Link.FF17, false);
        obu.startAdvertising();
        CardReader reader = CardReader.getInstance();
        reader.startScan("AT-QT02", new BleManager.ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                events.offer(device);
            }

            @Override
            public void onScanError(String msg) {
                events.offer(msg);
            }
        });
        reader.connect(RuntimeEnvironment.getApplication(), (BluetoothDevice) next(), new BleManager.ConnectCallback() {
            @Override
            public void onConnected() {
                events.offer("connected");
            }

            @Override
            public void onConnectError(String msg) {
                events.offer(msg);
            }
        });
        assertEquals("connected", nextAfterDevices());

        // 14 reads: the request (105 bytes) goes out in two 0x50 frames, the answer (834 bytes) in 56
        String[] reads = new String[14];
        java.util.Arrays.fill(reads, "00B0960037");
        reader.sendPicc(reads, events::offer);
        CardResult picc = (CardResult) next();
        assertEquals(picc.message, 0, picc.code);
        assertEquals(14, picc.values.length);
        // The last entry is the one compared, so an answer lost or misordered across the 56 reply
        // frames shows up here.
        assertEquals(card.iccApdu("00B0960037"), picc.values[13].toUpperCase());

        reader.disconnect();
    }

    /**
     * Returns the next event, or fails with "no answer" after 30 seconds, so a missing callback
     * never hangs the run.
     */
    private Object next() throws InterruptedException {
        Object event = events.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer", event);
        return event;
    }

    /** the scan keeps reporting the device until the connection is opened */
    private Object nextAfterDevices() throws InterruptedException {
        Object event;
        // Skips any number of repeated device reports, including none.
        do {
            event = next();
        } while (event instanceof BluetoothDevice);
        return event;
    }
}
