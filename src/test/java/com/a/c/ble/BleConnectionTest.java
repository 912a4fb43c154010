/*
 * Drives BleConnection by hand through its public listeners and callbacks rather than through a
 * connect method. The test sets the scan, status and disconnect listeners, feeds the adapter's LE
 * scan into connection.scanCallback, opens GATT itself with connection.gattCallback, and uses
 * GattSimWait to wait until each listener fires. Once connected, it checks the chosen write
 * characteristic, frames APDU batches with ChunkFramer and exchanges them. Finally it disconnects
 * and confirms that a send without a link reports an error through the data callback.
 */
package com.a.c.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.elterio.bluetooth.BluetoothCallbacks;
import com.solnorix.devicesim.GattSimWait;
import com.solnorix.devicesim.SimCard;
import com.solnorix.devicesim.WanjiObu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The AiTeSi Guangdong transport (BleConfig type 2: FF17, write FF02, indicate FF03, 0x50 frames) as
 * BluetoothController drives it, against a simulated OBU on FF17.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConnectionTest {

    @Test
    public void connectsOnFf17ExchangesFramesAndDisconnects() throws Exception {
        SimCard card = new SimCard();
        WanjiObu obu = new WanjiObu("ARTC-GD-01", "00:11:22:33:77:01", card, true);
        BleConnection connection = BleConnection.getInstance();
        // The type-2 config is applied before any listener or scan is set up, so the connection
        // already carries it when discovery reaches the callbacks.
        connection.applyConfig(new BleConfig(2));
        // Atomics carry results out of callbacks that run on other threads, and GattSimWait.until
        // waits on them.
        AtomicReference<BluetoothDevice> found = new AtomicReference<>();
        AtomicBoolean connected = new AtomicBoolean();
        AtomicBoolean dropped = new AtomicBoolean();
        AtomicReference<String> error = new AtomicReference<>();
        connection.deviceListener = new BluetoothCallbacks.ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                found.set(device);
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        };
        connection.statusListener = new BluetoothCallbacks.ConnectCallback() {
            @Override
            public void onSuccess() {
                connected.set(true);
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        };
        connection.disconnectListener = () -> dropped.set(true);

        obu.startAdvertising();
        // Scanning goes straight through the platform adapter into connection.scanCallback, so the
        // device arrives at the deviceListener set above.
        BluetoothAdapter.getDefaultAdapter().startLeScan(connection.scanCallback);
        GattSimWait.until(() -> found.get() != null);
        // The scan is stopped before connecting. The GATT handle is stored back on the connection
        // so that its later writes and its disconnect use it.
        connection.stopScan();
        connection.gatt = found.get().connectGatt(RuntimeEnvironment.getApplication(), false, connection.gattCallback);
        GattSimWait.until(connected::get);
        // The write characteristic is picked during connection setup; type 2 must land on FF02,
        // written here in the Bluetooth base UUID form.
        assertEquals("0000ff02-0000-1000-8000-00805f9b34fb", connection.writeCharacteristic.getUuid().toString());

        // two APDUs (updates of 0016 and 0015) make 122 bytes: two type-2 frames, each cut into
        // 20-byte writes; the 57-byte read of 0016 comes back in five 0x50 frames
        String owner = "0000" + "574F4E47" + "00000000000000000000000000000000" + "3131303130313139393030313031313233340000000000000000000000000000" + "00";
        String apdus = "02" + "3C" + "00D6960037" + owner + "37" + "00D6950032" + "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
        // apdus is 118 bytes: a count byte 02, then 3C with a 60-byte update, then 37 with a
        // 55-byte update. 118 is 0x76, so the header is 82107600, and the whole payload is 122
        // bytes. The count is apdus.length()/2 because each byte is two hex digits.
        ArrayList<byte[]> update = ChunkFramer.frame(2, SimCard.hex("8210" + String.format("%02X00", apdus.length() / 2) + apdus));
        // Only the first 23 hex digits of the answer are fixed; whatever follows them is not
        // checked.
        assertEquals("92000007000202900002900", SimCard.hexOf(exchange(connection, update)).substring(0, 23));
        // Two received frames confirm that the 122-byte request went out as exactly two type-2
        // frames, not as one frame per 20-byte write.
        assertEquals(2, obu.framesReceived);

        // The request is 8210 and 0700, then count 01, length 05 and the 5-byte read: seven bytes
        // after the header.
        byte[] read = exchange(connection, ChunkFramer.frame(2, SimCard.hex("82100700" + "0105" + "00B0960037")));
        // The answer's tail must equal the card's own response to the same read, which also shows
        // that the updates above were stored.
        assertTrue(SimCard.hexOf(read) + " / " + card.iccApdu("00B0960037"), SimCard.hexOf(read).endsWith(card.iccApdu("00B0960037")));
        // owner at the start of that response ties the read back to the first update.
        assertTrue(card.iccApdu("00B0960037").startsWith(owner));

        // After disconnect, sendCommands must fail at once through onError with the not-connected
        // message instead of writing.
        connection.disconnect();
        GattSimWait.until(dropped::get);
        AtomicReference<String> noLink = new AtomicReference<>();
        connection.sendCommands(update, new BluetoothCallbacks.DataCallback() {
            @Override
            public void onData(byte[] data) {
            }

            @Override
            public void onError(String message) {
                noLink.set(message);
            }
        });
        assertEquals("未连接蓝牙设备", noLink.get());
    }

    /**
     * Sends one framed batch and blocks until either callback fires. An error comes back as its
     * message bytes, so the caller's hex assertion fails and shows the message.
     */
    private static byte[] exchange(BleConnection connection, ArrayList<byte[]> frames) throws Exception {
        AtomicReference<byte[]> answer = new AtomicReference<>();
        connection.sendCommands(frames, new BluetoothCallbacks.DataCallback() {
            @Override
            public void onData(byte[] data) {
                answer.set(data);
            }

            @Override
            public void onError(String message) {
                answer.set(message.getBytes());
            }
        });
        GattSimWait.until(() -> answer.get() != null);
        return answer.get();
    }
}
