/*
 * Builds an application frame from a hex command and splits it into checksummed transport frames
 * written one by one through BleState.callback. receive reassembles the device's reply frames, and
 * analyzeResponse extracts the reply data. received, expectedFrames and receivedFrames are shared
 * between the sending thread and the callback thread and are guarded by locking received. receive
 * sets ProtocolState.busy once a reply is complete, and analyzeResponse then reads
 * ProtocolState.receivedData and count.
 */
package com.aldaria.etcble.ble;

import com.aldaria.etcble.b.FrameOverhead;
import com.aldaria.etcble.b.HexCodec;
import com.aldaria.etcble.b.LogHelper;
import com.aldaria.etcble.d.BleState;
import com.aldaria.etcble.d.ProtocolState;

import java.io.ByteArrayOutputStream;

/**
 * 组包发送与应答解析。
 * 应用帧：通道指令 [通道][控制 10=ICC 20=ESAM][长度 低字节在前(2)][01 长度 APDU]；只有通道时 [通道][长度(2)][数据]；都为空时原样发送。
 * 传输帧：50 [首帧80|序号高字节] [首帧总包数|序号低字节] LEN DATA XOR，每帧数据最多 maxLength-5 字节。
 * 应答：90/91/94 00 长度(2) 数据；92 00 通道状态 长度(2) [81 LL] 条数 应答长度 应答APDU。
 */
public class CommandSender {
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private static int expectedFrames;
    private static int receivedFrames;

    /** 发送指令，返回0表示全部帧已写出 */
    public static int sendCommand(String order, String desc, String data) {
        // Only the first byte of desc and of data is used. With both given and a 5-byte command,
        // the frame is channel, control, 07 00, 01, 05 and then the command; the length 7 counts
        // the 01 marker and the length byte. An empty payload produces no frames and returns 0.
        byte[] command = HexCodec.hexToBytes(order);
        ByteArrayOutputStream app = new ByteArrayOutputStream();
        if (desc == null && data == null) {
            app.write(command, 0, command.length);
        } else if (data == null) {
            app.write(HexCodec.hexToBytes(desc)[0]);
            writeLength(app, command.length);
            app.write(command, 0, command.length);
        } else {
            app.write(HexCodec.hexToBytes(desc)[0]);
            app.write(HexCodec.hexToBytes(data)[0]);
            writeLength(app, command.length + 2);
            app.write(0x01);
            app.write(command.length);
            app.write(command, 0, command.length);
        }
        byte[] payload = app.toByteArray();
        int size = ProtocolState.maxLength - FrameOverhead.extraLength();
        // Ceiling division: with maxLength 20, size is 15, and a 40-byte payload needs (40 + 14) /
        // 15 = 3 frames of 15, 15 and 10 bytes.
        int total = (payload.length + size - 1) / size;
        // The reassembly state is reset before the first frame goes out, so leftovers from an
        // earlier reply are not merged into this one.
        synchronized (received) {
            received.reset();
            expectedFrames = 0;
            receivedFrames = 0;
        }
        for (int idx = 0; idx < total; idx++) {
            int len = Math.min(size, payload.length - idx * size);
            byte[] frame = new byte[len + 5];
            frame[0] = 0x50;
            // The first frame carries 80 and the frame total; later frames carry their 1-based
            // number. Three frames therefore start 80 03, 00 02 and 00 03.
            frame[1] = (byte) (idx == 0 ? 0x80 : (idx + 1) >> 8);
            frame[2] = (byte) (idx == 0 ? total : (idx + 1));
            frame[3] = (byte) len;
            System.arraycopy(payload, idx * size, frame, 4, len);
            // The checksum XORs every byte before it, header included.
            frame[len + 4] = xor(frame, len + 4);
            // A failed frame aborts the send; frames already written are not recalled.
            if (BleState.callback == null || BleState.callback.write(frame) != 0) {
                LogHelper.logWarn("第" + (idx + 1) + "帧发送失败");
                return -1;
            }
        }
        return 0;
    }

    private static void writeLength(ByteArrayOutputStream out, int length) {
        out.write(length & 0xff);
        out.write((length >> 8) & 0xff);
    }

    private static byte xor(byte[] bytes, int length) {
        byte bcc = 0;
        for (int i = 0; i < length; i++) {
            bcc ^= bytes[i];
        }
        return bcc;
    }

    /** 收到一包设备数据：校验后拼接，收齐全部帧后置 ProtocolState.busy */
    static void receive(byte[] value) {
        // Frames that are too short, lack the 50 start byte or fail the checksum are dropped, and
        // a checksum failure also increments ProtocolState.errors. A first frame (80) starts a new
        // reply with its frame total. A continuation arriving with no reply in progress is
        // ignored. Frames are counted, not matched by number.
        if (value == null || value.length < 5 || value[0] != 0x50) {
            return;
        }
        int len = value[3] & 0xff;
        if (value.length < len + 5 || xor(value, len + 4) != value[len + 4]) {
            ProtocolState.errors++;
            LogHelper.logWarn("帧校验错误：" + HexCodec.bytesToHex(value));
            return;
        }
        synchronized (received) {
            if ((value[1] & 0xff) == 0x80) {
                received.reset();
                expectedFrames = value[2] & 0xff;
                receivedFrames = 0;
            } else if (expectedFrames == 0) {
                return;
            }
            received.write(value, 4, len);
            receivedFrames++;
            if (receivedFrames < expectedFrames) {
                return;
            }
            byte[] data = received.toByteArray();
            // The copy is capped at the buffer size, while count keeps the full reassembled
            // length.
            System.arraycopy(data, 0, ProtocolState.receivedData, 0, Math.min(data.length, ProtocolState.receivedData.length));
            ProtocolState.count = data.length;
            // Zero marks that no reply is in progress, so stray continuations are dropped until
            // the next first frame.
            expectedFrames = 0;
        }
        // busy is set outside the lock, after count and the data are in place.
        ProtocolState.busy = true;
    }

    /** 解析应答，有效数据放入 ProtocolState.packet，返回0成功 */
    public static int analyzeResponse() {
        // Needs at least the type, the status and the two length bytes. For types 90, 91 and 94
        // the length is little-endian: 90 00 05 00 gives length 5, with data from offset 4. A
        // nonzero status returns -3, an unknown type returns -2, and data running past count
        // returns -4.
        byte[] r = ProtocolState.receivedData;
        int count = ProtocolState.count;
        if (count < 4) {
            return -1;
        }
        int type = r[0] & 0xff;
        if (r[1] != 0) {
            LogHelper.logWarn("应答状态错误：" + (r[1] & 0xff));
            return -3;
        }
        int start;
        int length;
        switch (type) {
            case 0x90:
            case 0x91:
            case 0x94:
                start = 4;
                length = (r[2] & 0xff) | (r[3] & 0xff) << 8;
                break;
            case 0x92: {
                if (count < 7) {
                    return -4;
                }
                // For type 92, offset 5 holds the item count unless an 81-tagged length block
                // comes first. Only the first item's length and bytes are taken: 92 00 st LL LL 01
                // 05 ... gives length 5 from offset 7.
                int j = 5;
                if ((r[j] & 0xff) == 0x81) {
                    // 81 LL 块：跳过长度
                    int form = r[++j] & 0xff;
                    // Steps past the length that follows the 81 tag: a single byte when it is
                    // below 81, 81 plus one byte, or 82 plus two bytes. This leaves j on the
                    // count.
                    j += form == 0x81 ? 2 : form == 0x82 ? 3 : 1;
                }
                // 条数 + 应答长度 + 应答
                length = r[j + 1] & 0xff;
                start = j + 2;
                break;
            }
            default:
                return -2;
        }
        if (length < 0 || start + length > count) {
            return -4;
        }
        ProtocolState.packet.type = (byte) type;
        ProtocolState.packet.length = length;
        System.arraycopy(r, start, ProtocolState.packet.payload, 0, length);
        return 0;
    }
}
