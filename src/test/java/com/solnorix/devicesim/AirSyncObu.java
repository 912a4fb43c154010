// Stand-in for a Family-A ("A" command) OBU: a Bluetooth LE device that speaks the WeChat AirSync
// envelope on service FEE7 (write FEC7, indicate FEC8), with 0x33 segments inside. It answers
// A2 -> B2 00, A3/A8 <80 list of APDUs> -> B3/B8 00 LL LL 00 <80 list of responses> from SimCard,
// A5 01 C0 -> B5 00 LL LL <ASCII serial>, other A5 -> B5 00 00 00. Runs under Robolectric's
// Bluetooth shadows: it advertises to every running LE scan and answers the GATT the app opens.
package com.solnorix.devicesim;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AirSyncObu {
    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    static final UUID INDICATE = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final SimCard card;
    private final boolean airSyncHandshake;
    private final String serial;
    private final BluetoothDevice device;
    private final ExecutorService out = Executors.newSingleThreadExecutor();
    private volatile boolean advertising;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic indicate;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private int airSyncSeq = 1;
    /** every complete command payload the device received, as hex */
    public final List<String> received = new ArrayList<>();

    /**
     * @param airSyncHandshake true: after the CCCD write the device sends AirSync AuthRequest
     *                         (0x2711) and, once answered, InitRequest (0x2713)
     */
    public AirSyncObu(String name, String mac, SimCard card, boolean airSyncHandshake) {
        this.card = card;
        this.airSyncHandshake = airSyncHandshake;
        this.serial = card.esamSerial();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::attach);
    }

    public String serial() {
        return serial;
    }

    /** advertise to every LE scan until a GATT connection is opened */
    public void startAdvertising() {
        advertising = true;
        Thread thread = new Thread(() -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            while (advertising) {
                ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowAdapter.getLeScanCallbacks())) {
                    callback.onLeScan(device, -50, new byte[0]);
                }
                if (adapter.getBluetoothLeScanner() != null) {
                    ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
                    for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
                        callback.onScanResult(1, new ScanResult(device, null, -50, System.nanoTime()));
                    }
                }
                sleep(100);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** the device drops the link */
    public void dropLink() {
        out.execute(() -> app.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED));
    }

    private void attach(BluetoothGatt newGatt) {
        advertising = false;
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        indicate = new BluetoothGattCharacteristic(INDICATE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        indicate.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(indicate);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(indicate);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                if (airSyncHandshake) {
                    out.execute(() -> indicateFrame(0x2711, hex("0A0012100000000000000000000000000000000018012001")));
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                out.execute(() -> receive(value));
                app.onCharacteristicWrite(g, c, status);
            }
        });
        out.execute(() -> {
            sleep(50);
            app.onConnectionStateChange(newGatt, 0, BluetoothProfile.STATE_CONNECTED);
        });
    }

    private void receive(byte[] chunk) {
        if (frame.size() == 0 && (chunk.length < 4 || (chunk[0] & 0xFF) != 0xFE)) {
            return;
        }
        frame.write(chunk, 0, chunk.length);
        byte[] f = frame.toByteArray();
        int length = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
        if (f.length < length) {
            return;
        }
        frame.reset();
        int cmd = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
        if (cmd == 0x4E21) {
            // AuthResponse: ask for init next
            indicateFrame(0x2713, hex("0A00"));
        } else if (cmd == 0x7531) {
            byte[] segment = protoBytes(f, 8, length, 2);
            if (segment != null && segment.length >= 5 && segment[0] == 0x33) {
                command.write(segment, 4, segment[3] & 0xFF);
                if ((segment[2] & 0x7F) == 0) {
                    byte[] payload = command.toByteArray();
                    command.reset();
                    received.add(SimCard.hexOf(payload));
                    reply(answer(payload));
                }
            }
        }
    }

    /** answer to one A command payload */
    private byte[] answer(byte[] payload) {
        int type = payload[0] & 0xFF;
        if (type == 0xA2) {
            return hex("B200");
        }
        if (type == 0xA5) {
            if (payload.length >= 3 && (payload[2] & 0xFF) == 0xC0) {
                byte[] sn = serial.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
                return concat(new byte[]{(byte) 0xB5, 0, (byte) sn.length, 0}, sn);
            }
            return hex("B5000000");
        }
        if ((type == 0xA3 || type == 0xA8) && payload.length > 5) {
            // A3/A8 00 LL LL 80 <len> (seq len apdu)...
            ByteArrayOutputStream items = new ByteArrayOutputStream();
            int i = 4;
            int lenByte = payload[i + 1] & 0xFF;
            i += lenByte == 0x81 ? 3 : lenByte == 0x82 ? 4 : 2;
            int seq = 1;
            while (i + 2 <= payload.length) {
                int len = payload[i + 1] & 0xFF;
                byte[] apdu = java.util.Arrays.copyOfRange(payload, i + 2, Math.min(i + 2 + len, payload.length));
                String response = type == 0xA3 ? card.iccApdu(SimCard.hexOf(apdu)) : card.esamApdu(SimCard.hexOf(apdu));
                byte[] r = hex(response);
                items.write(seq++);
                items.write(r.length);
                items.write(r, 0, r.length);
                i += 2 + len;
            }
            byte[] list = items.toByteArray();
            byte[] tlv = concat(new byte[]{(byte) 0x80, (byte) list.length}, list);
            int total = tlv.length + 1;
            return concat(new byte[]{(byte) (type + 0x10), 0, (byte) total, (byte) (total >> 8), 0}, tlv);
        }
        return new byte[]{(byte) (type + 0x10), 1};
    }

    /** reply payload in 0x33 segments, each in an AirSync SendDataRequest (0x2712) */
    private void reply(byte[] payload) {
        int count = (payload.length + 94) / 95;
        for (int s = 0; s < count; s++) {
            int offset = s * 95;
            int len = Math.min(95, payload.length - offset);
            byte[] segment = new byte[len + 5];
            segment[0] = 0x33;
            segment[1] = 1;
            segment[2] = (byte) ((count - s - 1) | (s == 0 ? 0x80 : 0));
            segment[3] = (byte) len;
            System.arraycopy(payload, offset, segment, 4, len);
            for (int j = 1; j < segment.length - 1; j++) {
                segment[segment.length - 1] ^= segment[j];
            }
            indicateFrame(0x2712, concat(hex("0A0012"), new byte[]{(byte) segment.length}, segment, hex("1800")));
        }
    }

    private void indicateFrame(int cmd, byte[] body) {
        int length = body.length + 8;
        int seq = airSyncSeq++;
        byte[] f = concat(new byte[]{(byte) 0xFE, 1, (byte) (length >> 8), (byte) length, (byte) (cmd >> 8), (byte) cmd,
                (byte) (seq >> 8), (byte) seq}, body);
        for (int offset = 0; offset < f.length; offset += 20) {
            indicate.setValue(java.util.Arrays.copyOfRange(f, offset, Math.min(offset + 20, f.length)));
            app.onCharacteristicChanged(gatt, indicate);
        }
    }

    /** bytes of length-delimited field `field` in the protobuf body f[from..to) */
    private static byte[] protoBytes(byte[] f, int from, int to, int field) {
        int i = from;
        while (i < to) {
            int key = f[i++] & 0xFF;
            int wire = key & 7;
            if (wire == 0) {
                while ((f[i++] & 0x80) != 0) { }
            } else if (wire == 2) {
                int len = 0;
                int shift = 0;
                int b;
                do {
                    b = f[i++] & 0xFF;
                    len |= (b & 0x7F) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                if ((key >> 3) == field) {
                    return java.util.Arrays.copyOfRange(f, i, i + len);
                }
                i += len;
            } else {
                return null;
            }
        }
        return null;
    }

    static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
