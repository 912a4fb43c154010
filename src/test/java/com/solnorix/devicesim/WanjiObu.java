// Stand-in for a Wanji-style OBU (the device the Wanji SDKs `com.aldaria` / `aldaria` and the
// Guangdong AiTeSi transport `com.a.c` talk to): service FEE7 (indicate FEC7, write FEC8; `aldaria`:
// write FEC7, indicate FEC8) or FF17 (write FF02, indicate FF03) carrying 0x50 frames (50, first frame
// 80 <count> else a 2-byte frame number, LEN, DATA, XOR of all bytes; written in 20-byte pieces).
// Application frames: 80 init -> 90 00 00 00; 81 01 00 <item> -> 91 00 LL LL <item> <data> (C0:
// 16-character serial); channel frames (82 10|20, A3, A0, A7, C2, A4) with an APDU list, either count
// then length + APDU each -> 92 00 00 LL LL <count then length + response each>, or 80 LL (seq len
// APDU)... -> 92 00 00 LL LL 81 LL (seq len response)..., answered from a SimCard. Anything else is
// answered with status 01.
package com.solnorix.devicesim;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Simulates a BLE peripheral that takes commands written as 0x50 frames and answers them by
 * indication. onWrite buffers the written bytes and cuts out complete frames. onFrame drops frames
 * with a bad XOR and gathers a command's data until its opening frame's count is reached. answer
 * builds the response, running APDU lists against the SimCard, and reply splits it into indicated
 * frames. Both buffers and the frame counters persist between writes, so a command's frames must
 * arrive in order after the frame that opens it.
 */
public class WanjiObu extends GattSim {
    private final SimCard card;
    private final String serialNumber;
    private final BluetoothGattCharacteristic indicate;
    /**
     * Holds written bytes that do not yet form a complete frame; a frame split over several
     * 20-byte writes waits here until all its LEN + 5 bytes are in.
     */
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    /**
     * Frame count taken from the opening 80 frame; 0 means no command is open, so continuation
     * frames are ignored.
     */
    private int expectedFrames;
    private int receivedFrames;
    /** 0x50 frames received from the app */
    public volatile int framesReceived;
    /** the next answer goes out with a wrong XOR */
    public volatile boolean corruptNextReply;

    /** service, indicated and written characteristic */
    public enum Layout {
        /** `com.aldaria`: indicate FEC7, write FEC8 */
        FEE7("fee7", "fec7", "fec8"),
        /** `aldaria.etc.obu`: write FEC7, indicate FEC8 */
        FEE7_WRITE_FEC7("fee7", "fec8", "fec7"),
        FF17("ff17", "ff03", "ff02");

        final String service, indicate, write;

        Layout(String service, String indicate, String write) {
            this.service = service;
            this.indicate = indicate;
            this.write = write;
        }
    }

    /** @param ff17 service FF17 (write FF02, indicate FF03) instead of FEE7 (indicate FEC7, write FEC8) */
    public WanjiObu(String name, String mac, SimCard card, boolean ff17) {
        this(name, mac, card, ff17 ? Layout.FF17 : Layout.FEE7);
    }

    public WanjiObu(String name, String mac, SimCard card, Layout layout) {
        super(name, mac);
        this.card = card;
        // "WJ" followed by the ESAM serial from its third character, so the result has the ESAM
        // serial's length; an ESAM serial shorter than two characters makes substring throw.
        this.serialNumber = "WJ" + card.esamSerial().substring(2);
        BluetoothGattService service = addService(uuid(layout.service));
        indicate = addCharacteristic(service, uuid(layout.indicate), BluetoothGattCharacteristic.PROPERTY_INDICATE);
        addCharacteristic(service, uuid(layout.write), BluetoothGattCharacteristic.PROPERTY_WRITE);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** 16-character device serial answered to 81 01 00 C0 */
    public String serialNumber() {
        return serialNumber;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        stream.write(value, 0, value.length);
        byte[] b = stream.toByteArray();
        int i = 0;
        // A frame is cut only when its 4-byte header is there, it starts with 0x50 and all LEN + 5
        // bytes (header, data, XOR) are buffered; e.g. 50 80 01 02 AA BB X needs 7 bytes.
        while (i + 4 <= b.length && b[i] == 0x50 && i + (b[i + 3] & 0xff) + 5 <= b.length) {
            int len = b[i + 3] & 0xff;
            onFrame(Arrays.copyOfRange(b, i, i + len + 5));
            i += len + 5;
        }
        // A remainder not starting with 0x50 can never begin a frame, so all of it is dropped; one
        // starting with 0x50 is a partial frame kept for the next write.
        if (i < b.length && b[i] != 0x50) {
            i = b.length;
        }
        stream.reset();
        stream.write(b, i, b.length - i);
    }

    private void onFrame(byte[] frame) {
        framesReceived++;
        int len = frame[3] & 0xff;
        // The XOR covers header and data; a mismatching frame is dropped unanswered and leaves the
        // open command as it was.
        if (xor(frame, len + 4) != frame[len + 4]) {
            return;
        }
        // An 80 frame always starts a new command, discarding any unfinished one; later frames are
        // only counted, and their 2-byte number is not checked.
        if ((frame[1] & 0xff) == 0x80) {
            command.reset();
            expectedFrames = frame[2] & 0xff;
            receivedFrames = 0;
        } else if (expectedFrames == 0) {
            return;
        }
        command.write(frame, 4, len);
        if (++receivedFrames == expectedFrames) {
            expectedFrames = 0;
            if (!silent) {
                reply(answer(command.toByteArray()));
            }
        }
    }

    private byte[] answer(byte[] p) {
        int cmd = p[0] & 0xff;
        if (cmd == 0x80) {
            return new byte[]{(byte) 0x90, 0, 0, 0};
        }
        // The item byte is echoed after the length; only C0 carries data, and any other item gets
        // 91 00 01 00 item. A 16-character serial gives a length byte of 17 (0x11).
        if (cmd == 0x81 && p.length >= 4) {
            byte[] data = p[3] == (byte) 0xC0 ? serialNumber.getBytes(StandardCharsets.US_ASCII) : new byte[0];
            return SimCard.concat(new byte[]{(byte) 0x91, 0, (byte) (data.length + 1), 0, p[3]}, data);
        }
        boolean icc = (cmd == 0x82 && p[1] == 0x10) || cmd == 0xA3;
        boolean esam = (cmd == 0x82 && p[1] == 0x20) || cmd == 0xA0 || cmd == 0xA7 || cmd == 0xC2 || cmd == 0xA4;
        // More than five bytes leave at least two for the APDU list, which starts after the first
        // four command bytes; shorter channel commands get the status 01 answer.
        if ((icc || esam) && p.length > 5) {
            byte[] list = Arrays.copyOfRange(p, 4, p.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] body;
            if ((list[0] & 0xff) == 0x80) {
                // 80 LL (seq len APDU)... to the end -> 81 LL (seq len response)...
                int i = 1 + SimObu.readLength(list, 1)[1];
                // Each entry is a sequence byte, a length and the APDU, and its response carries
                // the same sequence byte; a short last APDU is cut at the list's end, and the loop
                // stops when fewer than two bytes remain.
                while (i + 2 <= list.length) {
                    int[] len = SimObu.readLength(list, i + 1);
                    int at = i + 1 + len[1];
                    byte[] apdu = Arrays.copyOfRange(list, at, Math.min(at + len[0], list.length));
                    byte[] r = icc ? card.iccApdu(apdu) : card.esamApdu(apdu);
                    out.write(list[i]);
                    out.write(SimObu.length(r.length), 0, SimObu.length(r.length).length);
                    out.write(r, 0, r.length);
                    i = at + len[0];
                }
                body = SimCard.concat(new byte[]{(byte) 0x81}, SimObu.length(out.size()), out.toByteArray());
            } else {
                int count = list[0] & 0xff;
                out.write(count);
                int i = 1;
                for (int n = 0; n < count && i < list.length; n++) {
                    int len = list[i] & 0xff;
                    byte[] apdu = Arrays.copyOfRange(list, i + 1, Math.min(i + 1 + len, list.length));
                    byte[] r = icc ? card.iccApdu(apdu) : card.esamApdu(apdu);
                    out.write(r.length);
                    out.write(r, 0, r.length);
                    i += 1 + len;
                }
                body = out.toByteArray();
            }
            // The body length follows 92 00 00 with the low byte first, e.g. a 300-byte body gives
            // 2C 01.
            return SimCard.concat(new byte[]{(byte) 0x92, 0, 0, (byte) body.length, (byte) (body.length >> 8)}, body);
        }
        // Any other command, e.g. 85, gets 95 01 00 00: its code with bit 0x10 set, then status
        // 01.
        return new byte[]{(byte) (cmd | 0x10), 1, 0, 0};
    }

    /** the answer in 0x50 frames of at most 15 data bytes */
    private void reply(byte[] payload) {
        // Ceiling division: a 34-byte answer goes out as 3 frames of 15, 15 and 4 data bytes.
        int total = (payload.length + 14) / 15;
        for (int idx = 0; idx < total; idx++) {
            int len = Math.min(15, payload.length - idx * 15);
            byte[] frame = new byte[len + 5];
            frame[0] = 0x50;
            // The first frame carries 80 and the frame total; later frames carry their 1-based
            // number high byte first, so the second is 00 02.
            frame[1] = (byte) (idx == 0 ? 0x80 : (idx + 1) >> 8);
            frame[2] = (byte) (idx == 0 ? total : idx + 1);
            frame[3] = (byte) len;
            System.arraycopy(payload, idx * 15, frame, 4, len);
            frame[len + 4] = xor(frame, len + 4);
            // Only the first frame after the flag is set gets the wrong XOR, because the flag is
            // cleared at once.
            if (corruptNextReply) {
                corruptNextReply = false;
                frame[len + 4] ^= 0x5A;
            }
            notify(indicate, frame);
        }
    }

    private static byte xor(byte[] b, int length) {
        byte x = 0;
        for (int i = 0; i < length; i++) {
            x ^= b[i];
        }
        return x;
    }
}
