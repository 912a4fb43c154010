// Stand-in for a Juli OBU (the device the Juli truck SDK `jl` and the Juli card SDK `com.dalviza`
// talk to): WeChat AirSync on service FEE7 (write FEC7, indicate FEC8) carrying 0x33 frames
// (33 SN CTL LEN DATA BCC, at most 95 data bytes each), plus Device Information 0x180A with the
// firmware revision 0x2A26. Commands: ICC reset, ICC APDU list, ESAM reset, ESAM APDU list (command
// bytes per region profile), A5 device queries (C0 serial + contract, C1 device version). APDU lists
// are Juli TLV (00 LL LL 80|8081|8082 length, then seq len APDU entries) answered from a SimCard as
// <cmd+0x10> 00 LL LL 00 <TLV of responses>.
package com.solnorix.devicesim;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class JuliObu extends GattSim {
    /** command bytes: ICC reset, ICC APDU, ESAM reset, ESAM APDU */
    public enum Profile {
        GUANGXI(0xA2, 0xA3, 0xA2, 0xA8), QILU(0xA2, 0xA3, 0xA8, 0xA4), SANQIN(0xA9, 0xA3, 0xAA, 0xAC);

        final int iccReset, icc, esamReset, esam;

        Profile(int iccReset, int icc, int esamReset, int esam) {
            this.iccReset = iccReset;
            this.icc = icc;
            this.esamReset = esamReset;
            this.esam = esam;
        }
    }

    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    static final UUID INDICATE = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

    private final SimCard card;
    private final Profile profile;
    private final boolean handshake;
    private final String serialNumber;
    private final BluetoothGattCharacteristic indicate;
    private final byte[] mac;
    private final ByteArrayOutputStream airSync = new ByteArrayOutputStream();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private int seq;
    /** device version answered to A5 C1 */
    public volatile int version = 0x05;
    /** every 0x33 frame received, as hex */
    public final List<String> frames = new ArrayList<>();
    /** the next answer goes out with a wrong BCC */
    public volatile boolean corruptNextReply;

    /**
     * @param handshake after notifications are enabled the device sends AirSync AuthRequest (10001)
     *                  and, once answered, InitRequest (10003)
     */
    public JuliObu(String name, String mac, SimCard card, Profile profile, boolean handshake) {
        super(name, mac);
        this.card = card;
        this.profile = profile;
        this.handshake = handshake;
        this.mac = SimCard.hex(mac.replace(":", ""));
        this.serialNumber = "JL" + card.esamSerial().substring(2);
        BluetoothGattService service = addService(SERVICE);
        addCharacteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        indicate = addCharacteristic(service, INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService info = addService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
        BluetoothGattCharacteristic firmware = addCharacteristic(info, UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ);
        firmware.setValue("1310".getBytes(StandardCharsets.ISO_8859_1));
    }

    /** 16-character device serial answered to A5 C0 */
    public String serialNumber() {
        return serialNumber;
    }

    @Override
    protected void onSubscribed() {
        if (handshake) {
            // base_request, proto_version 1, auth_proto 1, auth_method 2 (mac, no encryption), mac_address
            send(10001, SimCard.concat(SimCard.hex("0A00180120012802"), new byte[]{0x3A, 6}, mac));
        }
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (airSync.size() == 0 && (value.length < 2 || (value[0] & 0xff) != 0xFE)) {
            return;
        }
        airSync.write(value, 0, value.length);
        byte[] f = airSync.toByteArray();
        if (f.length < 8 || f.length < ((f[2] & 0xff) << 8 | (f[3] & 0xff))) {
            return;
        }
        airSync.reset();
        int cmd = (f[4] & 0xff) << 8 | (f[5] & 0xff);
        if (cmd == 20001) {
            send(10003, SimCard.hex("0A00"));
        } else if (cmd == 30001) {
            byte[] frame = field2(Arrays.copyOfRange(f, 8, f.length));
            if (frame != null) {
                onFrame(frame);
            }
        }
    }

    private void onFrame(byte[] frame) {
        frames.add(SimCard.hexOf(frame));
        int len = frame[3] & 0xff;
        if (frame[0] != 0x33 || frame.length < len + 5 || xor(frame, 1, len + 4) != frame[len + 4]) {
            return;
        }
        if ((frame[2] & 0x80) != 0) {
            command.reset();
        }
        command.write(frame, 4, len);
        if ((frame[2] & 0x7F) == 0) {
            byte[] payload = command.toByteArray();
            command.reset();
            if (!silent) {
                reply(answer(payload));
            }
        }
    }

    private byte[] answer(byte[] p) {
        int cmd = p[0] & 0xff;
        byte type = (byte) (cmd + 0x10);
        if (cmd == profile.icc || cmd == profile.esam) {
            byte[] tlv = items(Arrays.copyOfRange(p, 4, p.length), cmd == profile.icc);
            int total = tlv.length + 1;
            return SimCard.concat(new byte[]{type, 0, (byte) total, (byte) (total >> 8), 0}, tlv);
        }
        if (cmd == profile.iccReset || cmd == profile.esamReset) {
            return new byte[]{type, 0, 0, 0};
        }
        if (cmd == 0xA5 && p.length >= 2 && (p[1] & 0xff) == 0xC0) {
            byte[] data = (serialNumber + card.esamSerial()).getBytes(StandardCharsets.US_ASCII);
            return SimCard.concat(new byte[]{type, 0, (byte) data.length, 0}, data);
        }
        if (cmd == 0xA5 && p.length >= 2 && (p[1] & 0xff) == 0xC1) {
            return new byte[]{type, 0, 1, 0, (byte) version};
        }
        return new byte[]{type, 1};
    }

    /** run each APDU of a Juli TLV list on the card or ESAM; the answers as a TLV list */
    private byte[] items(byte[] tlv, boolean icc) {
        int form = tlv[1] & 0xff;
        int i = form == 0x81 ? 3 : form == 0x82 ? 4 : 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (i + 2 <= tlv.length) {
            int len = tlv[i + 1] & 0xff;
            byte[] apdu = Arrays.copyOfRange(tlv, i + 2, Math.min(i + 2 + len, tlv.length));
            byte[] r = icc ? card.iccApdu(apdu) : card.esamApdu(apdu);
            out.write(tlv[i]);
            out.write(r.length);
            out.write(r, 0, r.length);
            i += 2 + len;
        }
        byte[] list = out.toByteArray();
        byte[] head = list.length <= 0x50 ? new byte[]{(byte) 0x80, (byte) list.length}
                : list.length <= 0xFF ? new byte[]{(byte) 0x80, (byte) 0x81, (byte) list.length}
                : new byte[]{(byte) 0x80, (byte) 0x82, (byte) (list.length >> 8), (byte) list.length};
        return SimCard.concat(head, list);
    }

    /** the answer in 0x33 frames, each in an AirSync SendDataRequest (10002) */
    private void reply(byte[] payload) {
        int count = (payload.length + 94) / 95;
        for (int s = 0; s < count; s++) {
            int len = Math.min(95, payload.length - s * 95);
            byte[] frame = new byte[len + 5];
            frame[0] = 0x33;
            frame[1] = (byte) (s % 9);
            frame[2] = (byte) ((s == 0 ? 0x80 : 0) | (count - 1 - s));
            frame[3] = (byte) len;
            System.arraycopy(payload, s * 95, frame, 4, len);
            frame[len + 4] = xor(frame, 1, len + 4);
            if (corruptNextReply) {
                corruptNextReply = false;
                frame[len + 4] ^= 0x5A;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(0x0A);
            body.write(0x00);
            body.write(0x12);
            body.write(frame.length);
            body.write(frame, 0, frame.length);
            body.write(0x18);
            body.write(0x00);
            send(10002, body.toByteArray());
        }
    }

    private void send(int cmd, byte[] body) {
        int length = body.length + 8;
        seq++;
        notify(indicate, SimCard.concat(new byte[]{(byte) 0xFE, 1, (byte) (length >> 8), (byte) length, (byte) (cmd >> 8),
                (byte) cmd, (byte) (seq >> 8), (byte) seq}, body));
    }

    /** bytes of protobuf field 2 */
    private static byte[] field2(byte[] body) {
        int i = 0;
        while (i < body.length) {
            int key = body[i++] & 0xff;
            if ((key & 7) == 0) {
                while ((body[i++] & 0x80) != 0) {
                    // skip the varint
                }
            } else if ((key & 7) == 2) {
                int len = 0;
                int shift = 0;
                int b;
                do {
                    b = body[i++] & 0xff;
                    len |= (b & 0x7F) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                if ((key >> 3) == 2) {
                    return Arrays.copyOfRange(body, i, i + len);
                }
                i += len;
            } else {
                return null;
            }
        }
        return null;
    }

    static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= b[i];
        }
        return x;
    }
}
