/*
 * Runs request and response exchanges with a Bluetooth LE device through static state shared in
 * BleState and BleConfig. connect scans for the device and enables notifications. sendCommand
 * packs a hex command, splits it into checksummed frames and writes them. It then spin-waits until
 * code outside this class sets BleConfig.busy, and parses the received bytes into a hex reply.
 * disconnect closes the GATT link. Every public method reports through the single Message held in
 * resultHolder, setting a numeric code and a text, while frameLength and stripHeader add and
 * remove a length header around hex strings.
 */
package com.aldaria.gd.hcb.etcble.command;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.aldaria.gd.hcb.etcble.b.BleConfig;
import com.aldaria.gd.hcb.etcble.b.BleState;
import com.aldaria.gd.hcb.etcble.interfaces.BleService;
import com.aldaria.gd.hcb.etcble.interfaces.BleTransport;
import com.aldaria.gd.hcb.etcble.a.BleReceiveState;
import com.aldaria.gd.hcb.etcble.a.Message;
import com.aldaria.gd.hcb.etcble.d.Session;
import com.aldaria.gd.hcb.etcble.e.HexUtils;

/**
 * 蓝牙核心客户端类
 * 负责连接、断开、发送指令以及解析响应。
 */
public class EtcBleClient {
    /**
     * getInstance returns this when it is non-null; nothing in this class assigns it.
     */
    public static EtcBleClient instance;
    /**
     * Shared by every instance, so each method writes its result into the same Message object. A
     * caller that keeps a returned Message sees it change on the next call, so read number and
     * text before calling again.
     */
    public static Session resultHolder;

    /**
     * Returns the stored instance when one is set; otherwise it builds and returns a fresh client,
     * which also runs the one-time setup in the constructor.
     */
    public static EtcBleClient getInstance(Context context) {
        if (instance == null) {
            return new EtcBleClient(context);
        }
        return instance;
    }

    /**
     * Setup happens at most once per process. The Session is created only while resultHolder is
     * null, and only the first non-null context is kept in BleState, so contexts passed later are
     * ignored.
     */
    public EtcBleClient(Context context) {
        BleTransport.logMessage("此版本：20221209,V1.0.5");
        //resultHolder用来存放返回给调用方的Message
        if (resultHolder == null) {
            resultHolder = Session.create();
        }
        //首次保存上下文信息
        if (BleState.context == null) {
            BleState.context = context;
        }
    }

    /*
     * 发送指令并等待响应
     * @return Message
     */
    public Message sendCommand(String apdu, String CLA, String INS) {
        // sRes collects the hex reply. mysend starts as the caller's apdu and is replaced only
        // when the CLA+INS branch repacks the segments.
        String sRes = "";
        String mysend = apdu;
        int result = 0;
        //清除响应标志
        BleConfig.busy = false;
        // The session may hold no message yet, so one is created before any return path writes its
        // code and text.
        if (resultHolder.message == null) {
            resultHolder.message = new Message();
        }
        //检查蓝牙是否准备完成
        if (!BleTransport.isReady()) {
            resultHolder.message.number = 9901;
            resultHolder.message.text = "getCheck() fail";
            return resultHolder.message;
        }
        // The clock starts before packing and sending, so the 3000 ms response limit below also
        // counts the time spent writing every frame.
        long start = System.currentTimeMillis();
        /*
         * 第一步：根据apdu命令组包
         */
        send:
        {
            // The labelled block lets any packing or write failure jump straight to the result
            // check with result nonzero. An empty or odd-length apdu gives -1, and every nonzero
            // result ends in code 9902.
            if (!apdu.equals("") && apdu.length() % 2 == 0) {
                byte[] buff;
                // With neither CLA nor INS given, the apdu bytes are sent unchanged as the whole
                // payload.
                if (CLA.equals("") && INS.equals("")) {
                    buff = HexUtils.hexToBytes(apdu);
                } else if (!CLA.equals("") && INS.equals("")) {
                    // A CLA-only command accepts just 84 or A6; any other class byte sets -2 and
                    // nothing is sent.
                    switch (CLA) {
                        case "84":
                        case "A6":
                            break;
                        default:
                            result = -2;
                            break send;
                    }
                    byte[] temp = HexUtils.hexToBytes(apdu);
                    int len = temp.length;
                    byte[] cla = HexUtils.hexToBytes(CLA);
                    // The payload is the class byte, a two-byte length with the low byte first,
                    // then the data: 4 + len - 1 equals len + 3. For apdu "0102" with CLA "84"
                    // this gives 84 02 00 01 02.
                    buff = new byte[4 + len - 1];
                    buff[0] = (byte) cla[0];
                    //长度低位在前
                    buff[1] = (byte) (len & 0xFF);
                    buff[2] = (byte) ((len >> 8) & 0xFF);
                    System.arraycopy(temp, 0, buff, 3, len);
                    String str = HexUtils.toHexString(buff);
                } else if (!CLA.equals("") && !INS.equals("")) {
                    // When the transport is not disabled, the apdu is read as numbered segments
                    // and rewritten in segment order before the class and instruction are added.
                    if (!BleTransport.isDisabled()) {
                        //输入结构：序号(1B) + 长度(1B) + 数据 + 序号 + 长度 + ......
                        byte[] plaintext = HexUtils.hexToBytes(apdu);
                        int len = plaintext.length;
                        // These fixed sizes bound the input. There can be at most 10 segments of
                        // up to 20 bytes each, and at most 100 bytes after repacking; a segment
                        // number of 0 or above 10 throws on the cmdlen index.
                        byte[] cipertext = new byte[100];
                        byte num = 0;
                        byte[] cmdlen = new byte[10];
                        byte[][] cmd = new byte[10][20];
                        //按序号存放各段数据，最后一段的序号作为段数
                        for (int i = 0; i < len; ) {
                            // Each segment is stored by its number (number - 1 as the index). num
                            // ends as the number of the last segment read, which becomes the
                            // segment count, so the highest-numbered segment must come last.
                            num = plaintext[i++];
                            byte subLen = plaintext[i++];
                            cmdlen[num - 1] = subLen;
                            for (int j = 0; j < subLen; j++, i++) {
                                cmd[num - 1][j] = plaintext[i];
                            }
                        }
                        //重新组包：段数 + 长度 + 数据 + 长度 + 数据 ......
                        cipertext[0] = num;
                        // len is reused as the write cursor, starting after the count byte.
                        // Example: input 01 02 AA BB 02 01 CC packs to 02 02 AA BB 01 CC.
                        len = 1;
                        // Segments 1..num are emitted in number order whatever their input order.
                        // A number skipped in the input still contributes a zero length byte from
                        // the freshly allocated cmdlen.
                        for (int i = 0; i < num; i++) {
                            cipertext[len++] = cmdlen[i];
                            for (int j = 0; j < cmdlen[i]; j++) {
                                cipertext[len++] = cmd[i][j];
                            }
                        }
                        byte[] packed = new byte[len];
                        System.arraycopy(cipertext, 0, packed, 0, len);
                        mysend = HexUtils.toHexString(packed);
                    }
                    // The class byte is checked only after the repack, so an unsupported CLA still
                    // gives -3 after that work.
                    switch (CLA) {
                        case "82":
                        case "C2":
                        case "A3":
                        case "A0":
                        case "A4":
                            break;
                        default:
                            result = -3;
                            break send;
                    }
                    byte[] temp = HexUtils.hexToBytes(mysend);
                    int len = temp.length;
                    byte[] cla = HexUtils.hexToBytes(CLA);
                    byte[] ins = HexUtils.hexToBytes(INS);
                    // Layout is CLA, INS, a two-byte length with the low byte first, then the
                    // data, so the buffer is exactly 4 bytes longer than the data.
                    buff = new byte[4 + len];
                    buff[0] = (byte) cla[0];
                    buff[1] = (byte) ins[0];
                    //长度低位在前
                    buff[2] = (byte) (len & 0xFF);
                    buff[3] = (byte) ((len >> 8) & 0xFF);
                    System.arraycopy(temp, 0, buff, 4, len);
                    String str = HexUtils.toHexString(buff);
                } else {
                    buff = null;
                    result = -4;
                    break send;
                }
                int outSize = buff.length;
                if (outSize <= 0) {
                    result = -4;
                } else {
                    /*
                     * 第二步：清空接收状态，分包发送
                     */
                    BleConfig.retryCount = 0;
                    // The receive counters and flags in BleConfig are reset before the first frame
                    // goes out, so the reply to this command is gathered from a clean state.
                    BleConfig.recvIndex = 0;
                    BleConfig.sentCount = 0;
                    BleConfig.offset = 0;
                    BleConfig.enabled = true;
                    // Both receive areas are filled with 0xFF. These loops also show that
                    // packetBuffer is at least 20 by 260 and that buffer and packet.data each hold
                    // at least 1400 bytes.
                    for (int i = 0; i < 20; i++) {
                        for (int j = 0; j < 260; j++)
                            BleConfig.packetBuffer[i][j] = (byte) 0xFF;
                    }
                    for (int i = 0; i < 1400; i++) {
                        BleConfig.buffer[i] = (byte) 0xFF;
                        BleConfig.packet.data[i] = (byte) 0xFF;
                    }
                    // A payload offset of 0 selects the 0x50 frame format; any other offset uses
                    // the 0x33 format wrapped in a 14-byte outer frame.
                    if (BleTransport.getPayloadOffset() == 0) {
                        //帧结构：0x50 + 序号(2B) + 长度 + 数据 + 异或校验
                        int offset = 0;
                        byte[] sendframe;
                        int pagelen = BleTransport.getPayloadLimit();
                        int pagenumber;
                        sendframe = new byte[pagelen + 5];
                        // pagenumber is the ceiling of outSize / pagelen. For example, 45 bytes
                        // with a limit of 20 give 2 full frames plus one more, so 3.
                        pagenumber = (outSize / pagelen);
                        if ((outSize % pagelen) != 0) {
                            pagenumber++;
                        }
                        for (int i = 1; i <= pagenumber; i++) {
                            int no0 = 0;
                            sendframe[no0++] = 0x50;
                            // The first frame carries 0x80 and the total frame count. Later frames
                            // carry their 1-based index as two bytes, high byte first. With 3
                            // frames the headers are 50 80 03, 50 00 02 and 50 00 03.
                            if (i == 1) {
                                sendframe[no0++] = (byte) 0x80;
                                sendframe[no0++] = (byte) pagenumber;
                            } else {
                                sendframe[no0++] = (byte) ((i >> 8));
                                sendframe[no0++] = (byte) ((i & 0xFF));
                            }
                            // Only the last frame can be shorter. pagelen shrinks to the
                            // remainder, for example 45 - 40 = 5 bytes in frame 3.
                            if (outSize < (pagelen + offset)) {
                                pagelen = (outSize - offset);
                            }

                            sendframe[no0++] = (byte) (pagelen);

                            // Data starts at index 4 because both header shapes leave no0 at 4
                            // after the length byte.
                            System.arraycopy(buff, offset, sendframe, 4, pagelen);

                            // The check byte is the XOR of every header and data byte written so
                            // far, and it is placed right after the data.
                            byte ckheckdata = 0;
                            for (int ii = 0; ii < no0 + pagelen; ii++) {
                                ckheckdata ^= sendframe[ii];
                            }
                            offset += pagelen;
                            sendframe[no0 + pagelen] = ckheckdata;
                            // A nonzero write result aborts at once through the label, so the
                            // remaining frames are not sent and the call ends with 9902.
                            result = BleTransport.writeData(sendframe, no0 + pagelen + 1);
                            if (result != 0) {
                                break send;
                            }
                        }
                    } else {
                        //帧结构：0x33 + [0x01] + 剩余片数 + 长度 + 数据 + 异或校验，再加14字节外层包头包尾
                        int offset = 0;
                        byte[] sendframe;
                        int pagelen = BleTransport.getPayloadLimit();
                        int pagenumber;
                        sendframe = new byte[pagelen + 5];
                        pagenumber = (outSize / pagelen);
                        if ((outSize % pagelen) != 0) {
                            pagenumber++;
                        }
                        for (int i = 1; i <= pagenumber; i++) {
                            int no0 = 0;
                            sendframe[no0++] = 0x33;

                            // The 0x01 byte is left out only for payload offset 2, so the inner
                            // header is 3 or 4 bytes long before the data.
                            if (BleTransport.getPayloadOffset() != 2) {
                                sendframe[no0++] = 1;
                            }
                            if (i == 1) {
                                // The count byte gives how many frames remain after this one, with
                                // 0x80 added on the first. For 3 frames the values are 0x82, 0x01
                                // and 0x00, from pagenumber - i.
                                sendframe[no0++] = (byte) (pagenumber - 1 + 0x80);
                            } else {
                                sendframe[no0++] = (byte) (pagenumber - 1 - (i - 1));
                            }

                            if (outSize < (pagelen + offset)) {
                                pagelen = (outSize - offset);
                            }

                            sendframe[no0++] = (byte) (pagelen);
                            System.arraycopy(buff, offset, sendframe, no0, pagelen);
                            //校验从第1字节起，包含校验位所在位置
                            byte ckheckdata = 0;
                            // The check slot is zeroed before the XOR loop reaches it, so it adds
                            // nothing. The checksum therefore covers byte 1 through the last data
                            // byte and leaves out the leading 0x33.
                            sendframe[no0 + pagelen] = 0;
                            for (int ii = 1; ii <= no0 + pagelen; ii++) {
                                ckheckdata ^= sendframe[ii];
                            }
                            offset += pagelen;

                            sendframe[no0 + pagelen] = ckheckdata;

                            byte[] sendframe1;
                            // The outer frame is a 12-byte header, the inner frame and a 2-byte
                            // trailer, so it is 14 bytes larger than the inner frame.
                            sendframe1 = new byte[no0 + pagelen + 1 + 14];
                            int bptr = 0;
                            sendframe1[bptr++] = (byte) 0xFE;
                            sendframe1[bptr++] = 1;
                            // Unlike the inner length, this total length is stored high byte
                            // first. For example, a 25-byte inner frame gives 39, written as 00
                            // 27.
                            int uartlength = (no0 + pagelen + 1 + 14);
                            sendframe1[bptr++] = (byte) ((uartlength >> 8) & 0xFF);
                            sendframe1[bptr++] = (byte) (uartlength & 0xFF);
                            sendframe1[bptr++] = (byte) 0x75;
                            sendframe1[bptr++] = (byte) 0x31;

                            sendframe1[bptr++] = (byte) 0x00;
                            // The 1-based frame index goes in this byte, so a receiver can tell
                            // the outer frames apart.
                            sendframe1[bptr++] = (byte) i;

                            sendframe1[bptr++] = (byte) 10;
                            sendframe1[bptr++] = (byte) 0;
                            sendframe1[bptr++] = (byte) 18;
                            // The inner frame's own length sits just before the inner frame is
                            // copied in.
                            sendframe1[bptr++] = (byte) (no0 + pagelen + 1);
                            System.arraycopy(sendframe, 0, sendframe1, bptr, no0 + pagelen + 1);
                            bptr += (no0 + pagelen + 1);
                            sendframe1[bptr++] = (byte) 0x18;
                            sendframe1[bptr++] = 0;

                            // The full outer frame is written; a nonzero result skips the rest
                            // through the label.
                            result = BleTransport.writeData(sendframe1, uartlength);
                            if (result != 0) {
                                break send;
                            }
                        }
                    }
                }
            } else {
                result = -1;
            }
        }
        /*
         * 第三步：等待响应并解析
         */
        if (result == 0) {
            // This is a busy loop with no sleep. It ends when code outside this class sets
            // BleConfig.busy, or it returns 9903 once 3000 ms have passed since the start of the
            // call.
            do {
                if ((System.currentTimeMillis() - start) >= 3000) {
                    resultHolder.message.number = 9903;
                    resultHolder.message.text = "response timeout fail!";
                    return resultHolder.message;
                }
            } while (!BleConfig.busy);
            // The flag is cleared again right away, so the next wait does not mistake this reply
            // for its own.
            BleConfig.busy = false;
            int iAnalysisResult;
            // The reply is parsed only when BleConfig.errorCount is at least 7; otherwise the
            // result is -1, which becomes 9904.
            if (BleConfig.errorCount < 7) {
                iAnalysisResult = -1;
            } else {
                // Byte 0 of the received buffer is the reply type, and byte 1 must be 0 or the
                // result is -3.
                BleConfig.packet.type = BleConfig.buffer[0];
                if (BleTransport.getPayloadOffset() == 0) {
                    if (BleConfig.buffer[1] != (byte) 0) {
                        iAnalysisResult = -3;
                    } else {
                        switch (BleConfig.packet.type) {
                            case (byte) 0x90:
                            case (byte) 0x91:
                            case (byte) 0x94:
                                // For types 0x90, 0x91 and 0x94 the length is stored low byte
                                // first in bytes 2 and 3, and the data follows at byte 4.
                                BleConfig.packet.length = ((BleConfig.buffer[3] & 0xFF) << 8) + (BleConfig.buffer[2] & 0xFF);
                                // The length check and fitsUnitData keep the copy inside both
                                // buffer and packet.data; a failure gives -4.
                                if ((BleConfig.packet.length > 1400) || (BleConfig.packet.length < 0) || !fitsUnitData(4, BleConfig.packet.length)) {
                                    iAnalysisResult = -4;
                                    break;
                                }
                                System.arraycopy(BleConfig.buffer, 4, BleConfig.packet.data, 0, BleConfig.packet.length);
                                iAnalysisResult = 0;
                                break;
                            case (byte) 0x92:
                                // For 0x92 the length comes from bytes 3 and 4, low byte first. It
                                // may be replaced below when the data carries its own length
                                // header.
                                BleConfig.packet.length = ((BleConfig.buffer[4] & 0xFF) << 8) + (BleConfig.buffer[3] & 0xFF);
                                if ((BleConfig.packet.length > 1400) || (BleConfig.packet.length < 0)) {
                                    iAnalysisResult = -4;
                                    break;
                                }
                                BleReceiveState deviceInfo = BleState.bleDevice;
                                // A known device with a nonzero type carries a length header at
                                // byte 5. In that case the header's length replaces the earlier
                                // one, and a missing 0x81 gives -4.
                                if (deviceInfo != null && deviceInfo.getType() != 0) {
                                    //数据带长度头：81 xx / 81 81 xx / 81 82 xx xx
                                    if (((BleConfig.buffer[5] & 0xFF) == 0x81)) {
                                        int Bptr;
                                        if (((BleConfig.buffer[6] & 0xFF) == 0x81)) {
                                            BleConfig.packet.length = BleConfig.buffer[7] & 0xFF;
                                            Bptr = 8;
                                        } else if (((BleConfig.buffer[6] & 0xFF) == 0x82)) {
                                            BleConfig.packet.length = (BleConfig.buffer[7] & 0xFF) << 8;
                                            BleConfig.packet.length += BleConfig.buffer[8] & 0xFF;
                                            Bptr = 9;
                                        } else {
                                            BleConfig.packet.length = BleConfig.buffer[6] & 0xFF;
                                            Bptr = 7;
                                        }
                                        if (!fitsUnitData(Bptr, BleConfig.packet.length)) {
                                            iAnalysisResult = -4;
                                            break;
                                        }
                                        System.arraycopy(BleConfig.buffer, Bptr, BleConfig.packet.data, 0, BleConfig.packet.length);
                                    } else {
                                        iAnalysisResult = -4;
                                        break;
                                    }
                                } else {
                                    // Without a typed device the data is copied from byte 5 using
                                    // the length from bytes 3 and 4.
                                    if (!fitsUnitData(5, BleConfig.packet.length)) {
                                        iAnalysisResult = -4;
                                        break;
                                    }
                                    System.arraycopy(BleConfig.buffer, 5, BleConfig.packet.data, 0, BleConfig.packet.length);
                                }
                                // When the transport is enabled, the copied data goes through
                                // encodeFrame. The returned array then replaces packet.data from
                                // index 0, and its length becomes the reply length.
                                if (!BleTransport.isDisabled()) {
                                    byte[] plaintext = BleTransport.encodeFrame(BleConfig.packet.data, BleConfig.packet.length);
                                    BleConfig.packet.length = plaintext.length;
                                    System.arraycopy(plaintext, 0, BleConfig.packet.data, 0, BleConfig.packet.length);
                                }
                                iAnalysisResult = 0;
                                break;
                            default:
                                iAnalysisResult = -2;
                                break;
                        }
                    }
                } else if (BleTransport.getPayloadOffset() == 1) {

                    // Payload offset 1 uses the same status byte rule, but with the 0xB0-range
                    // reply types.
                    if (BleConfig.buffer[1] != (byte) 0) {
                        iAnalysisResult = -3;
                    } else {
                        switch (BleConfig.packet.type) {
                            case (byte) 0xB0:
                            case (byte) 0xB3:
                            case (byte) 0xB4:
                            case (byte) 0xB6:
                                // Types 0xB0, 0xB3, 0xB4 and 0xB6 read the outer length from bytes
                                // 3 and 4. They then require the 0x81 header at byte 5, parsed the
                                // same way as for 0x92.
                                BleConfig.packet.length = ((BleConfig.buffer[4] & 0xFF) << 8) + (BleConfig.buffer[3] & 0xFF);
                                if ((BleConfig.packet.length > 1400) || (BleConfig.packet.length < 0)) {
                                    iAnalysisResult = -4;
                                    break;
                                }
                                if (((BleConfig.buffer[5] & 0xFF) == 0x81)) {
                                    int Bptr;
                                    if (((BleConfig.buffer[6] & 0xFF) == 0x81)) {
                                        BleConfig.packet.length = BleConfig.buffer[7] & 0xFF;
                                        Bptr = 8;
                                    } else if (((BleConfig.buffer[6] & 0xFF) == 0x82)) {
                                        BleConfig.packet.length = (BleConfig.buffer[7] & 0xFF) << 8;
                                        BleConfig.packet.length += BleConfig.buffer[8] & 0xFF;
                                        Bptr = 9;
                                    } else {
                                        BleConfig.packet.length = BleConfig.buffer[6] & 0xFF;
                                        Bptr = 7;
                                    }
                                    if (!fitsUnitData(Bptr, BleConfig.packet.length)) {
                                        iAnalysisResult = -4;
                                        break;
                                    }
                                    System.arraycopy(BleConfig.buffer, Bptr, BleConfig.packet.data, 0, BleConfig.packet.length);
                                } else {
                                    iAnalysisResult = -4;
                                    break;
                                }
                                if (!BleTransport.isDisabled()) {
                                    byte[] plaintext = BleTransport.encodeFrame(BleConfig.packet.data, BleConfig.packet.length);
                                    BleConfig.packet.length = plaintext.length;
                                    System.arraycopy(plaintext, 0, BleConfig.packet.data, 0, BleConfig.packet.length);
                                }

                                iAnalysisResult = 0;
                                break;
                            case (byte) 0xB2:
                            case (byte) 0xB5:
                                // Types 0xB2 and 0xB5 have a one-byte length at byte 2, so at most
                                // 255 bytes are copied from index 3. That stays within the 1400
                                // bytes the clearing loop proves exist.
                                BleConfig.packet.length = (BleConfig.buffer[2] & 0xFF);
                                System.arraycopy(BleConfig.buffer, 3, BleConfig.packet.data, 0, BleConfig.packet.length);
                                iAnalysisResult = 0;
                                break;
                            default:
                                iAnalysisResult = -2;
                                break;
                        }
                    }
                } else if (BleTransport.getPayloadOffset() != 2) {
                    // Any payload offset other than 0, 1 or 2 is accepted without parsing. The
                    // reply is then built from whatever packet.length and packet.data already
                    // hold.
                    iAnalysisResult = 0;
                } else {
                    if (BleConfig.buffer[1] != (byte) 0) {
                        iAnalysisResult = -3;
                    } else {
                        switch (BleConfig.packet.type) {
                            case (byte) 0xB0:
                                // For offset 2, type 0xB0 reports a length of 73 and copies 72
                                // bytes from index 2, with no length field read.
                                BleConfig.packet.length = 73;
                                System.arraycopy(BleConfig.buffer, 2, BleConfig.packet.data, 0, 72);
                                iAnalysisResult = 0;
                                break;
                            case (byte) 0xB2:
                                // For offset 2, type 0xB2 reads its lengths and header at the same
                                // positions as the offset 1 types.
                                BleConfig.packet.length = ((BleConfig.buffer[4] & 0xFF) << 8) + (BleConfig.buffer[3] & 0xFF);
                                if ((BleConfig.packet.length > 1400) || (BleConfig.packet.length < 0)) {
                                    iAnalysisResult = -4;
                                    break;
                                }
                                if (((BleConfig.buffer[5] & 0xFF) == 0x81)) {
                                    int Bptr;
                                    if (((BleConfig.buffer[6] & 0xFF) == 0x81)) {
                                        BleConfig.packet.length = BleConfig.buffer[7] & 0xFF;
                                        Bptr = 8;
                                    } else if (((BleConfig.buffer[6] & 0xFF) == 0x82)) {
                                        BleConfig.packet.length = (BleConfig.buffer[7] & 0xFF) << 8;
                                        BleConfig.packet.length += BleConfig.buffer[8] & 0xFF;
                                        Bptr = 9;
                                    } else {
                                        BleConfig.packet.length = BleConfig.buffer[6] & 0xFF;
                                        Bptr = 7;
                                    }
                                    if (!fitsUnitData(Bptr, BleConfig.packet.length)) {
                                        iAnalysisResult = -4;
                                        break;
                                    }
                                    System.arraycopy(BleConfig.buffer, Bptr, BleConfig.packet.data, 0, BleConfig.packet.length);
                                } else {
                                    iAnalysisResult = -4;
                                    break;
                                }
                                if (!BleTransport.isDisabled()) {
                                    byte[] plaintext = BleTransport.encodeFrame(BleConfig.packet.data, BleConfig.packet.length);
                                    BleConfig.packet.length = plaintext.length;
                                    System.arraycopy(plaintext, 0, BleConfig.packet.data, 0, BleConfig.packet.length);
                                }
                                iAnalysisResult = 0;
                                break;
                            case (byte) 0xB5:
                                // Type 0xB5 sits one byte earlier: its length is in bytes 2 and 3
                                // and its 0x81 header at byte 4. Its data is not passed through
                                // encodeFrame.
                                BleConfig.packet.length = ((BleConfig.buffer[3] & 0xFF) << 8) + (BleConfig.buffer[2] & 0xFF);
                                if ((BleConfig.packet.length > 1400) || (BleConfig.packet.length < 0)) {
                                    iAnalysisResult = -4;
                                    break;
                                }
                                if (((BleConfig.buffer[4] & 0xFF) == 0x81)) {
                                    int Bptr;
                                    if (((BleConfig.buffer[5] & 0xFF) == 0x81)) {
                                        BleConfig.packet.length = BleConfig.buffer[6] & 0xFF;
                                        Bptr = 7;
                                    } else if (((BleConfig.buffer[5] & 0xFF) == 0x82)) {
                                        BleConfig.packet.length = (BleConfig.buffer[6] & 0xFF) << 8;
                                        BleConfig.packet.length += BleConfig.buffer[7] & 0xFF;
                                        Bptr = 8;
                                    } else {
                                        BleConfig.packet.length = BleConfig.buffer[5] & 0xFF;
                                        Bptr = 6;
                                    }
                                    if (!fitsUnitData(Bptr, BleConfig.packet.length)) {
                                        iAnalysisResult = -4;
                                        break;
                                    }
                                    System.arraycopy(BleConfig.buffer, Bptr, BleConfig.packet.data, 0, BleConfig.packet.length);
                                } else {
                                    iAnalysisResult = -4;
                                    break;
                                }
                                iAnalysisResult = 0;
                                break;
                            default:
                                iAnalysisResult = -2;
                                break;
                        }
                    }
                }
            }
            // Every parse failure, whether -1, -2, -3 or -4, is reported the same way as 9904.
            if (iAnalysisResult != 0) {
                resultHolder.message.number = 9904;
                resultHolder.message.text = "analysis fail!";
                return resultHolder.message;
            }

            byte[] out = BleConfig.packet.data;
            int outSize = BleConfig.packet.length;
            // Each byte becomes two lowercase hex digits. Negative bytes get 256 added, for
            // example -1 becomes 255 and then "ff". Values below 0x10 get a leading zero, so 0x0A
            // becomes "0a".
            for (int i = 0; i < outSize; i++) {
                int iData = out[i];
                if (iData < 0) {
                    iData += 256;
                } else if (iData < 0x10) {
                    sRes = sRes + "0";
                }
                sRes = sRes + Integer.toString(iData, 16);
            }
            // On success the text is the hex reply and the number is 0.
            resultHolder.message.text = sRes;
            resultHolder.message.number = 0;
            return resultHolder.message;
        }
        /*
         * 组包或发送失败
         */
        resultHolder.message.number = 9902;
        // This is reached for every packing error and every failed frame write, so these cases all
        // share code 9902.
        resultHolder.message.text = "send fail";
        return resultHolder.message;
    }

    /**
     * True when len fits in packet.data and the slice of buffer from offset holds len bytes.
     * Example: offset 8 with len 64 needs a buffer of at least 72 bytes.
     */
    private static boolean fitsUnitData(int offset, int len) {
        return len >= 0 && len <= BleConfig.packet.data.length
                && offset + len <= BleConfig.buffer.length;
    }

    /*
     * 在数据前加上长度头
     */
    public String frameLength(String apdu) {
        String res;
        int i;
        // The result is empty only when the string has an odd length and is at most 5 characters.
        // Longer odd strings still pass, and iLen rounds their byte count down.
        if ((apdu.length() % 2 != 0) && (apdu.length() <= 5)) {
            res = "";
        } else {
            int iLen = apdu.length() / 2;
            byte[] dataBuff = new byte[4];
            int len = 2;
            // The header is 0x80 followed by a length in one of three forms. Under 128 bytes it is
            // one byte, for example 2 bytes gives 80 02. From 128 to 255 bytes it is 81 then one
            // byte. From 256 bytes it is 82 then two bytes, high byte first, for example 300 bytes
            // gives 80 82 01 2C.
            if (iLen >= 256) {
                dataBuff[0] = (byte) 0x80;
                dataBuff[1] = (byte) 0x82;
                dataBuff[2] = (byte) (iLen >> 8 & 0xFF);
                dataBuff[3] = (byte) (iLen & 0xFF);
                len = 4;
            } else if (iLen >= 0x80 && iLen < 256) {
                dataBuff[0] = (byte) 0x80;
                dataBuff[1] = (byte) 0x81;
                dataBuff[2] = (byte) (iLen & 0xFF);
                len = 3;
            } else {
                dataBuff[0] = (byte) 0x80;
                dataBuff[1] = (byte) (iLen & 0xFF);
            }
            // Only the first len bytes of the 4-byte scratch array form the header; the unused
            // tail is dropped.
            byte[] outbuff = new byte[len];
            for (i = 0; i < len; i++) {
                outbuff[i] = dataBuff[i];
            }
            res = HexUtils.toHexString(outbuff);
            // The original hex string is appended unchanged after the hex header.
            res = res + apdu;
        }
        return res;
    }

    /*
     * 断开蓝牙连接，2秒内未断开则强制释放
     */
    public Message disconnect() {
        if (resultHolder.message == null) {
            resultHolder.message = new Message();
        }
        // The service and adapter are created when missing, so this method can run before connect
        // has ever been called.
        if (BleState.bleService == null) {
            BleState.bleService = new BleService();
        }
        if (BleState.adapter == null) {
            BleState.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A failing gatt.disconnect is printed and ignored, and the wait below runs anyway.
        try {
            if (BleState.adapter != null && BleState.gatt != null) {
                BleState.gatt.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This spins for up to 2000 ms without sleeping. Success needs connectState to reach 21 or
        // the gatt to become null, and either one clears ready.
        long start = System.currentTimeMillis();
        while ((System.currentTimeMillis() - start) < 2000) {
            if ((BleState.connectState == 21) || (BleState.gatt == null)) {
                BleState.ready = false;
                resultHolder.message.setNumber(0);
                resultHolder.message.setText("disconnect success");
                return resultHolder.message;
            }
        }
        // On timeout the result is 1301, and the service is told to release the GATT object.
        resultHolder.message.setNumber(1301);
        resultHolder.message.setText("disconnect timeout");
        if (BleState.bleService == null) {
            BleState.bleService = new BleService();
        }
        BleState.bleService.releaseGatt();
        return resultHolder.message;
    }

    /*
     * 去除长度头：81 xx 占2字节，81 81 xx 占3字节，81 82 xx xx 占4字节
     */
    public String stripHeader(String apdu) {
        int i;
        char[] ary;
        int myret = 3;
        // At least 6 hex characters of even length are needed, meaning 3 bytes; anything else
        // returns an empty string.
        if (!((apdu.length() % 2 == 0) && (apdu.length() > 5))) {
            return "";
        }
        ary = apdu.toCharArray();
        int len = ary.length / 2;
        byte[] bt = new byte[len];
        // The loop advances i twice per pass, once inside the index and once in the update, so
        // each pass packs two hex characters into one byte. The high nibble is shifted left by 4.
        for (i = 0, len = 0; i < ary.length; i++, len++) {
            int low, high;
            high = HexUtils.hexCharValue(ary[i++]) << 4;
            low = HexUtils.hexCharValue(ary[i]);
            bt[len] = (byte) (low + high);
        }
        // The header length depends on the second byte. 81 81 means 3 bytes, 81 82 means 4 bytes,
        // and any other second byte means 2 bytes. A first byte other than 0x81 returns an empty
        // string.
        if ((bt[0] & 0xFF) == 0x81) {
            if ((bt[1] & 0xFF) == 0x81) {
                myret = 3;
            } else if ((bt[1] & 0xFF) == 0x82) {
                myret = 4;
            } else {
                myret = 2;
            }
        } else {
            myret = -1;
        }
        if (myret > 0) {
            // Byte counts are doubled to skip hex characters, so "8110AABB" returns "AABB".
            return apdu.substring(myret * 2);
        }
        return "";
    }

    /*
     * 扫描并连接设备
     * @return Message
     */
    public Message connect() {
        // This method scans for the device, connects and enables notifications, reporting 0 on
        // success. It returns 1202 on a scan timeout, and 1203 or 1201 when enabling notifications
        // fails.
        Message r;
        if (resultHolder.message == null) {
            resultHolder.message = new Message();
        }
        // Once flag is set this reports success without touching the link. flag is set true only
        // after notifications are enabled.
        if (BleState.flag) {
            resultHolder.message.setNumber(0);
            resultHolder.message.setText("connected");
            r = resultHolder.message;
        } else {
            // connectState 20 is the value the scan wait below looks for, so at 20 scanning is
            // skipped and only notifications are enabled.
            if (BleState.connectState != 20) {
                if (BleState.adapter == null) {
                    BleState.adapter = BluetoothAdapter.getDefaultAdapter();
                }
                // A disabled adapter is switched on, and then the thread sleeps 3 seconds before
                // scanning.
                if (!BleState.adapter.isEnabled()) {
                    BleState.adapter.enable();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                BleState.flag = false;
                // connectState is set to 21 before scanning, the same value disconnect treats as
                // done. The wait loop then ends only when code outside this class changes it to
                // 20.
                BleState.connectState = 21;
                BleState.ready = false;
                if (BleState.bleService == null) {
                    BleState.bleService = new BleService();
                }
                BleState.bleService.startScan();
                long start = System.currentTimeMillis();
                //等待扫描连接完成，超时5秒
                do {
                    // After 5000 ms the scan is stopped with the service's callback and the thread
                    // pauses 1 second. ready is cleared and 1202 is returned.
                    if ((System.currentTimeMillis() - start) >= 5000) {
                        try {
                            if (BleState.adapter != null) {
                                BleState.adapter.stopLeScan(BleState.bleService.leScanCallback);
                                Thread.sleep(1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BleState.ready = false;
                        resultHolder.message.setNumber(1202);
                        resultHolder.message.setText("scan timeout");
                        return resultHolder.message;
                    }
                } while (BleState.connectState != 20);
                if (BleState.bleService == null) {
                    BleState.bleService = new BleService();
                }
                // A return value of 0 from enableTxNotification means success. The 1 second pause
                // comes before flag is set and success is reported.
                if (BleState.bleService.enableTxNotification() == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BleState.flag = true;
                    resultHolder.message.number = 0;
                    resultHolder.message.text = "connectDevice success!";
                    return resultHolder.message;
                }
                BleState.flag = false;
                resultHolder.message.number = 1203;
                resultHolder.message.text = "connectDevice fail!";
                return resultHolder.message;
            }
            // This path starts when connectState was already 20 on entry. A failure here is
            // reported as 1201, separate from 1203 after a fresh scan.
            if (BleState.bleService.enableTxNotification() == 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BleState.flag = true;
                resultHolder.message.number = 0;
                resultHolder.message.text = "connectDevice success!";
                r = resultHolder.message;
            } else {
                BleState.flag = false;
                resultHolder.message.number = 1201;
                resultHolder.message.text = "connectDevice fail!";
                r = resultHolder.message;
            }
        }
        return r;
    }
}
