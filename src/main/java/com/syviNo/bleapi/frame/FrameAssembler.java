/*
 * Rebuilds messages from incoming chunks. feed collects chunks as hex text, starting at a 0xFE
 * 0x01 header, until the byte count given in that header has arrived. It then parses the frame's
 * fields. A frame with no transfer field goes to the callback whole; otherwise the inner segment's
 * XOR byte is checked and its data is appended to payload until the announced number of segments
 * is in. reset clears the per-message state after delivery, after a checksum failure or after any
 * exception, ready for the next header.
 */
package com.syviNo.bleapi.frame;

import com.syviNo.bleapi.gatt.HexUtils;

import java.util.ArrayList;
import java.util.List;

public class FrameAssembler implements PacketListener {

    private PacketListener.Callback callback;

    private byte[] buffer;
    private int writeIndex;
    private int readIndex;
    private int chunkSize;
    private int mtu;

    public FrameAssembler(int mtu, int chunkSize, Callback callback) {
        this.chunkSize = chunkSize;
        this.mtu = mtu;
        this.buffer = new byte[mtu + 5];
        this.writeIndex = 0;
        this.readIndex = 0;
        this.callback = callback;
    }


    @Override
    public void onData(byte[] bytes) {
        feed(bytes);
    }

    private byte[][] frames = null;

    private int maxFrames = 0;

    private int lastIndex = 0;

    /**
     * Frame size in bytes, read big-endian from header bytes 2 and 3. It is compared with the
     * collected length, header included.
     */
    private int totalLength = 0;

    /**
     * Complete frames seen in the current message, compared with expectedCount to decide when the
     * payload is whole.
     */
    private int receivedCount = 0;

    private int expectedCount = 0;

    private List<byte[]> chunks;

    /**
     * Hex text of the frame being collected, two characters per byte, header included.
     */
    private String hexBuffer;

    private String payload = "";

    /**
     * Stays true until a header chunk opens a frame. A chunk that looks like a header while this
     * is false is appended as ordinary data.
     */
    private boolean waitingHeader = true;

    public void feed(byte[] chunk) {
        String chunkHex = HexUtils.bytesToHex(chunk);
        try {
            int chunkLen = chunk.length;

            String hex = HexUtils.bytesToHex(chunk);
            // A header needs at least four bytes. A shorter chunk that starts with 0xFE 0x01
            // throws on the length read and is reset by the catch.
            if (chunkLen > 1 && chunk[0] == (byte) 0xFE && chunk[1] == (byte) 0x01 && waitingHeader) {
                waitingHeader = false;
                totalLength = (chunk[2] & 0xFF) << 8;
                totalLength += chunk[3] & 0xFF;

                hexBuffer = hex;
            } else {
                hexBuffer = hexBuffer + hex;
            }


            // This is the byte count so far. For example, a full MtuSplitter frame with mtu 100
            // completes at 119 bytes.
            int payloadLen = hexBuffer.length() / 2;
            if (payloadLen >= totalLength) {
                // reset
                waitingHeader = true;
                receivedCount++;
                byte[] frame = HexUtils.hexToBytes(hexBuffer);
                ProtocolContext content = new ProtocolContext();
                // Bytes 0 and 1 are kept as hex, bytes 2 to 7 as three big-endian pairs, and byte
                // 8 as the hex marker of the first field.
                content.meta.name = hexBuffer.substring(0, 2);
                content.meta.tag = hexBuffer.substring(2, 4);
                content.meta.total = (frame[2] << 8) + frame[3];
                content.meta.seqNo = (frame[4] << 8) + frame[5];
                content.meta.length = (frame[6] << 8) + frame[7];
                content.session.connectionParams.value = hexBuffer.substring(16, 18);
                // The body holds two fields, each a one-byte marker, a variable-length byte count
                // and that many data bytes, followed by a marker and a bare count.
                int offset = 9;
                int length = 0;
                int shift = 0;
                // A set high bit marks a continuation byte; each byte adds its low 7 bits, lowest
                // group first, e.g. 0x81 0x01 gives 129.
                for (; (frame[offset] & 0x80) == 0x80; shift++) {
                    length += (frame[offset++] & 0x7F) << shift * 7;
                }
                length += (frame[offset] & 0x7F) << shift * 7;
                content.session.connectionParams.name = hexBuffer.substring((offset + 1) * 2, (offset + 1) * 2 + length * 2);
                // offset points at the last length byte, so adding length + 1 lands on the next
                // field's marker.
                offset = offset + length + 1;
                content.session.transferParams.value = hexBuffer.substring(offset * 2, offset * 2 + 2);
                offset = offset + 1;
                length = 0;
                shift = 0;
                for (; (frame[offset] & 0x80) == 0x80; shift++) {
                    length += (frame[offset++] & 0x7F) << shift * 7;
                }
                length += (frame[offset] & 0x7F) << shift * 7;
                content.session.transferParams.name = hexBuffer.substring((offset + 1) * 2, (offset + 1) * 2 + length * 2);
                offset = offset + length + 1;
                content.session.errorInfo.key = hexBuffer.substring(offset * 2, offset * 2 + 2);
                offset = offset + 1;
                length = 0;
                shift = 0;
                for (; (frame[offset] & 0x50) == -128; shift++) {
                    length += (frame[offset++] & 0x7F) << shift * 7;
                }
                length += (frame[offset] & 0x7F) << shift * 7;
                content.session.errorInfo.count = length;

                // With no transfer field the whole raw frame is passed on unchanged.
                if (content.session.transferParams.name == null || "".equals(content.session.transferParams.name)) {
                    callback.onData(frame);
                    reset();
                } else {
                    // 校验校验位
                    byte[] userData = HexUtils.hexToBytes(content.session.transferParams.name);
                    byte xor = (byte) 0x0;
                    for (int i = 1; i < userData.length - 1; i++) {
                        xor = (byte) (xor ^ userData[i]);
                    }

                    // On a checksum mismatch the message is abandoned; nothing is delivered.
                    if (userData[userData.length - 1] != xor) {
                        reset();
                        return;
                    }
                    //验证成功
                    if ((userData[2] & 0x80) == 0x80) {
                        expectedCount = (userData[2] & 0x7F) + 1;
                    }
                    if (content.session.transferParams.name.substring(8, 8 + userData[3] * 2) != null)
                        payload = payload + content.session.transferParams.name.substring(8, 8 + userData[3] * 2);
                    // Example: 250 bytes split at mtu 100 arrive as segments of 100, 100 and 50.
                    // After the third frame receivedCount is 3, and the 250 joined bytes are
                    // delivered.
                    if (receivedCount >= expectedCount) {
                        callback.onData(HexUtils.hexToBytes(payload));
                        reset();

                    }

                }

            }

        } catch (Exception e) {
            // Any parse failure, such as an offset past the frame's end, abandons the message
            // without delivering the partial payload, and starts over.
            e.printStackTrace();
            reset();
        }
    }


    /**
     * Public, so a caller can also drop a half-collected message. The chunks list is created on
     * the first call and emptied on later ones.
     */
    public void reset() {
        if (chunks == null) {
            chunks = new ArrayList<>();
        } else {
            chunks.clear();
        }

        totalLength = 0;
        receivedCount = 0;
        hexBuffer = "";
        payload = "";
        waitingHeader = true;
    }

}
