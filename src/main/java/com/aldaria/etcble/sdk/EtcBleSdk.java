/*
 * Connects an Android phone to a BLE ETC device, sends one command to it and decodes the reply,
 * using shared static state in BleState and Globals instead of callbacks. connectDevice starts an
 * LE scan and polls until BleState.mode becomes 20, then enables TX notifications. transCommand
 * checks readiness and optionally rewrites the command's entry layout. It adds a channel header,
 * cuts the bytes into checksummed frames for the active protocolMode and writes them with
 * PacketWriter.writeChunked. It then spins until Globals.busy is set and parses Globals.rxBuffer
 * into Globals.packet. disconnectDevice asks the GATT link to drop and polls for mode 21; every
 * wait ends only when other code changes the polled field or the time limit runs out.
 */
package com.aldaria.etcble.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.ble.transfer.PacketWriter;
import com.aldaria.etcble.interfaces.BleService;
import com.aldaria.etcble.protocol.ServiceStatus;
import com.aldaria.etcble.state.BleState;
import com.aldaria.etcble.state.Globals;
import com.aldaria.etcble.util.BleConfig;
import com.aldaria.etcble.util.BleGuard;
import com.aldaria.etcble.util.ByteUtils;
import com.aldaria.etcble.util.HexCodec;

/**
 * 1、connectDevice() 连接蓝牙设备
 * 2、transCommand() 发送APDU指令
 * 3、disconnectDevice() 断开链接
 */
public class EtcBleSdk {

    /**
     * Reused by connectDevice on every call, so a caller holding an earlier result sees it
     * overwritten; transCommand and disconnectDevice build their own local ServiceStatus instead.
     */
    public ServiceStatus response;

    /**
     * Returned by getInstance when it is non-null.
     */
    public static EtcBleSdk instance;

    /**
     * 蓝牙接口对象
     */
    public static EtcBleSdk getInstance(Context context) {
        BleGuard.logInfo("Version:Acme_BleSDK_Andriod_GZ_V1.0.0_20231202");
        // Only the first non-null Context is kept; contexts passed on later calls are ignored
        // while one is stored.
        if (BleState.context == null) {
            BleState.context = context;
        }
        // When instance is null a new object is returned without being stored, so each such call
        // yields a distinct EtcBleSdk.
        return instance == null ? new EtcBleSdk() : instance;
    }

    /**
     * True when copying len bytes from rxBuffer at offset stays inside rxBuffer and fits in
     * packet.data; for example offset 4 and len 10 need rxBuffer.length of at least 14. Negative
     * offsets or lengths are rejected.
     */
    private static boolean fitsRxData(int offset, int len) {
        return len >= 0 && offset >= 0
                && offset + len <= Globals.rxBuffer.length
                && len <= Globals.packet.data.length;
    }

    /**
     * 发送ETC指令
     */
    public ServiceStatus transCommand(String etcCmd, String countryCode, String ctrlMoudle) {
        BleGuard.logInfo("/************************Runing::Do transCommand() begin!*****************************/");
        // Cleared before anything is sent so that a flag left set by an earlier exchange does not
        // end the reply wait below at once.
        Globals.busy = false;
        ServiceStatus response = new ServiceStatus();
        //检查连接状态
        if (!BleGuard.isReady()) {
            // Code 13001 is returned before any state is reset or any byte is written.
            response.setCode(13001);
            response.setInfo(".getCheck() return false");
            BleGuard.logError("Error::Do WJFunction.getCheck() return false!");
            return response;
        }
        /* 获取发送开始时间 */
        long systemTime = System.currentTimeMillis();
        // Stays 0 on success; -1 marks bad hex input, -2 and -3 an unknown channel, -4 an empty
        // packet, and a nonzero write result is kept as returned. Any nonzero value ends in code
        // 13002. The timer read just above also counts packing and writing time against the reply
        // timeout.
        int retArg = 0;
        // Used as is unless the TPDU-disabled branch below rewrites it.
        String cmdStr = etcCmd;
        /* 组包 */
        if (BleConfig.isTpduEnabled() == false) {

            // The input is read as entries of index byte (1 to 5), length byte and data. They are
            // written back as one count byte followed by length and data for each slot in index
            // order. Example: 01 02 AA BB 02 01 CC becomes 02 02 AA BB 01 CC. Empty input yields
            // the single byte 00.
            byte[] temp = HexCodec.hexToBytes(etcCmd);
            int length = temp.length;

            // One count byte plus five slots, each with a length byte and room for up to the whole
            // input length.
            byte[] buffer = new byte[1 + 5 * (1 + length)];
            byte[] len = new byte[5];
            byte[][] data = new byte[5][length];
            int i = 0;
            int nCnt = 0;
            int offset = 0;
            while (offset < length) {
                // The index picks the slot, so it must lie between 1 and 5; a repeated index
                // overwrites that slot's length and data.
                nCnt = temp[offset++];
                len[nCnt - 1] = (byte) temp[offset++];
                for (i = 0; i < len[nCnt - 1]; i++) {
                    data[nCnt - 1][i] = (byte) temp[offset++];
                }
            }

            offset = 0;
            // The count is the index of the last entry parsed, so slots below it that were never
            // filled are written as zero-length entries, and slots above it are dropped.
            buffer[offset++] = (byte) nCnt;
            for (i = 0; i < nCnt; i++) {
                buffer[offset++] = (byte) len[i];
                for (int j = 0; j < len[i]; j++) {
                    buffer[offset++] = (byte) data[i][j];
                }
            }
            // Trims the buffer to the bytes actually written before converting back to hex.
            byte[] new_temp = new byte[offset];
            System.arraycopy(buffer, 0, new_temp, 0, offset);
            cmdStr = HexCodec.bytesToHex(new_temp);
            BleGuard.logInfo("cmdTPDU_Str = " + cmdStr);
        }

        // The labeled block lets each failed check jump past the sending code with break pack,
        // leaving retArg negative for the 13002 path.
        pack:
        if (null != cmdStr && 0 == cmdStr.length() % 2) {
            // A null or odd-length hex string skips packing and sets retArg to -1.
            byte[] tempData = null;
            byte[] databytes;
            /* 根据通道参数封装指令 */
            if (countryCode == null && ctrlMoudle == null) {
                // Without channel arguments the command bytes are sent with no header.
                tempData = HexCodec.hexToBytes(cmdStr);
            } else if (countryCode != null && ctrlMoudle == null) {
                // Only 84 and A6 are accepted when just a country code is given; anything else
                // gives -2.
                if ("84".equals(countryCode) || "A6".equals(countryCode)) {
                } else {
                    BleGuard.logError("ERROR :: the channel of parameter is undiscovered");
                    retArg = -2;
                    break pack;
                }
                // A true plain-channel flag sends the raw command bytes; otherwise
                // PacketWriter.encodeFrame produces them.
                if (true == BleConfig.usesPlainChannel()) {
                    databytes = HexCodec.hexToBytes(cmdStr);
                } else {
                    databytes = PacketWriter.encodeFrame(cmdStr);
                }
                // Header is the first byte of the country code, then the payload length as two
                // little-endian bytes; a 300-byte payload (0x012C) gives 2C 01.
                int len = databytes.length;
                byte[] bytes = HexCodec.hexToBytes(countryCode);
                tempData = new byte[len + 3];
                tempData[0] = (byte) (bytes[0] & 0xff);
                tempData[1] = (byte) ((len) & 0xff);
                tempData[2] = (byte) ((len >> 8) & 0xff);

                System.arraycopy(databytes, 0, tempData, 3, len);

                BleGuard.logInfo("ETC_CMD=" + HexCodec.bytesToHex(tempData));
            } else if (countryCode != null && ctrlMoudle != null) {
                // With both arguments only 82, C2, A3, A0 and A4 are accepted; anything else gives
                // -3.
                if ("82".equals(countryCode)
                        || "C2".equals(countryCode)
                        || "A3".equals(countryCode)
                        || "A0".equals(countryCode)
                        || "A4".equals(countryCode)) {
                } else {
                    BleGuard.logError("ERROR :: the channel of parameter is undiscovered");
                    retArg = -3;
                    break pack;
                }
                // Wraps the original etcCmd, not the TPDU-rewritten cmdStr, as entry 01 with a
                // one-byte byte count; "0084000008" becomes "01050084000008".
                String tempStr = "01" + HexCodec.byteToHex(etcCmd.length() / 2) + etcCmd;
                // In this branch a true plain-channel flag selects encodeFrame, the reverse of the
                // country-code-only branch.
                if (true == BleConfig.usesPlainChannel()) {
                    databytes = PacketWriter.encodeFrame(tempStr);
                } else {
                    databytes = HexCodec.hexToBytes(tempStr);
                }
                int len = databytes.length;
                byte[] bytes = HexCodec.hexToBytes(countryCode);
                byte[] bytes2 = HexCodec.hexToBytes(ctrlMoudle);

                // Four-byte header: country-code byte, control-module byte, then the length as two
                // little-endian bytes.
                tempData = new byte[len + 4];
                tempData[0] = (byte) (bytes[0] & 0xff);
                tempData[1] = (byte) (bytes2[0] & 0xff);
                tempData[2] = (byte) ((len) & 0xff);
                tempData[3] = (byte) ((len >> 8) & 0xff);

                System.arraycopy(databytes, 0, tempData, 4, len);

                BleGuard.logInfo("ETC_CMD=" + HexCodec.bytesToHex(tempData));
            }

            // An empty packet is refused with -4 before any shared state is touched.
            int nLen = tempData.length;
            if (nLen <= 0) {
                BleGuard.logError("ERROR :: tempData.length is <= 0");
                retArg = -4;
                break pack;
            }
            int i = 0;
            // Shared receive state is reset before the first frame is written; lostCount is later
            // compared with 7 as the received length, so it has to start from zero here.
            Globals.counter = 0;
            Globals.retryCount = 0;
            Globals.rxIndex = 0;
            Globals.lostCount = 0;
            Globals.running = true;
            // 初始化接收Buffer
            for (i = 0; i < 16; i++) {
                // Each of the 16 frame buffers is filled with -1 over frameSize()+20 entries.
                for (int j = 0; j < (BleConfig.frameSize() + 20); j++) {
                    Globals.frameBuffers[i][j] = -1;
                }
            }

            // Both arrays must hold at least 1400 bytes, the same limit the parser later applies
            // to reply lengths.
            for (i = 0; i < 1400; i++) {
                Globals.rxBuffer[i] = -1;
                Globals.packet.data[i] = -1;
            }

            // Mode 0 frame: 0x50, a two-byte big-endian frame number, payload length, payload,
            // then an XOR checksum over all earlier bytes. The first frame carries 0x80 and the
            // total frame count in place of the number.
            if (BleConfig.protocolMode() == 0) {
                // 根据写入的数据长度除以每包数据的长度，得包数
                byte[] bWriteVal = new byte[BleConfig.frameSize() + 5];
                // Frame count is rounded up; with frameSize 20 and nLen 45 it is 3.
                int nInt = nLen / BleConfig.frameSize();
                // 根据写入的数据长度除以每包数据的长度，看是否能整除，不能整除则包数+1
                if ((nLen % BleConfig.frameSize()) != 0) {
                    nInt = nInt + 1;
                }
                int idx = 0;
                byte o = (byte) 0x80;
                int nCnt = 0;
                // 当前包结束位置
                int nPack = BleConfig.frameSize();
                // nPack first holds the end offset of the current chunk, then its length. With
                // frameSize 20 and nLen 45 the ends are 20, 40 and 60, so the lengths are 20, 20
                // and 45-60+20 = 5.
                while (nInt >= (idx + 1)) {
                    bWriteVal[nCnt++] = 0x50;
                    bWriteVal[nCnt++] = (byte) (((idx + 1) / 256) & 0xFF);
                    bWriteVal[nCnt++] = (byte) (((idx + 1) % 256) & 0xFF);

                    if (idx == 0) {
                        // The total count is stored in one byte, so counts above 255 wrap.
                        bWriteVal[1] = (byte) o;
                        bWriteVal[2] = (byte) nInt;//总包数
                    }
                    if (nLen < nPack) {
                        nPack = nLen - nPack + BleConfig.frameSize();
                    } else {
                        nPack = BleConfig.frameSize();
                    }
                    bWriteVal[nCnt++] = (byte) nPack;
                    // Payload starts after the four header bytes, taken from tempData at frameSize
                    // times the frame index.
                    System.arraycopy(tempData, (BleConfig.frameSize() * idx), bWriteVal, 4, nPack);

                    // XOR runs over the header and payload, bytes 0 to nPack+3, and is stored
                    // right after the payload.
                    byte chkSUM = 0;
                    for (i = 0; i < nPack + 4; i++) {
                        chkSUM ^= (byte) bWriteVal[i];
                    }
                    bWriteVal[nPack + 4] = (byte) chkSUM;
                    // Sends header, payload and checksum; a nonzero result stops the loop and
                    // keeps that value in retArg.
                    retArg = PacketWriter.writeChunked(bWriteVal, nPack + 5);
                    if (retArg != 0) {
                        break;
                    }
                    idx++;
                    nCnt = 0;
                    // Moves the end offset one frame further for the next pass.
                    nPack = BleConfig.frameSize() * (idx + 1);

                }
            } else {
                // Modes 1 and 2 frame: 0x33, a fixed 0x01 (left out in mode 2), a count byte,
                // payload length, payload and XOR checksum.
                byte[] bWriteVal = new byte[BleConfig.frameSize() + 5];

                // 根据写入的数据长度除以每包数据的长度，得包数
                int nInt = nLen / BleConfig.frameSize();
                // 根据写入的数据长度除以每包数据的长度，看是否能整除，不能整除则包数+1
                if ((nLen % BleConfig.frameSize()) != 0) {
                    nInt = nInt + 1;
                }
                int idx = 0;
                int nCnt = 0;
                // 当前包结束位置
                int nPack = BleConfig.frameSize();
                while (nInt >= (idx + 1)) {
                    bWriteVal[nCnt++] = 0x33;
                    if (BleConfig.protocolMode() != 2) {
                        bWriteVal[nCnt++] = 0x01; // 固定字节为1
                    }
                    if (idx == 0) {
                        // The first frame carries 0x80 plus the frames still to follow, later
                        // frames the remaining count; with 3 frames the bytes are 0x82, 0x01 and
                        // 0x00.
                        bWriteVal[nCnt++] = (byte) (0x80 + nInt - 1);// 总包数
                    } else {
                        bWriteVal[nCnt++] = (byte) (nInt - 1 - idx);
                    }
                    if (nLen < nPack) {
                        nPack = nLen - nPack + BleConfig.frameSize();
                    } else {
                        nPack = BleConfig.frameSize();
                    }
                    bWriteVal[nCnt++] = (byte) nPack;// 一包中数据长度
                    // nCnt is 4 in mode 1 and 3 in mode 2, so the payload starts right after
                    // whichever header was built.
                    System.arraycopy(tempData, (BleConfig.frameSize() * idx), bWriteVal, nCnt, nPack);

                    byte chkSUM = 0;// LRC校验
                    // The checksum starts at index 1, leaving the leading 0x33 out.
                    for (i = 1; i < nPack + nCnt; i++) {
                        chkSUM ^= (byte) bWriteVal[i];
                    }
                    bWriteVal[nCnt + nPack] = chkSUM;

                    // Inner frame length: header, payload and the checksum byte.
                    int len = nCnt + nPack + 1;
                    // Each inner frame goes into a 14-byte envelope. It holds fixed bytes, the
                    // total length big-endian in bytes 2 and 3, the frame number in byte 7 and the
                    // inner length in byte 11, followed by two trailing bytes. A 20-byte payload
                    // in mode 1 gives len 25 and a total of 39 (0x27).
                    byte[] bt = new byte[len + 14];

                    bt[0] = (byte) 0xfe;
                    bt[1] = (byte) 0x01;
                    bt[2] = (byte) (((len + 14) >> 8) & 0xff);
                    bt[3] = (byte) (len + 14);
                    bt[4] = (byte) 0x75;
                    bt[5] = (byte) 0x31;
                    bt[6] = (byte) 0x00;
                    bt[7] = (byte) (idx + 1);
                    bt[8] = (byte) 0x0a;
                    bt[9] = (byte) 0x00;
                    bt[10] = (byte) 0x12;
                    bt[11] = (byte) (len);

                    System.arraycopy(bWriteVal, 0, bt, 12, len);
                    bt[len + 12] = (byte) 0x18;
                    bt[len + 13] = (byte) 0x00;

                    // The whole envelope is written; a nonzero result stops sending.
                    retArg = PacketWriter.writeChunked(bt, bt.length);
                    if (retArg != 0) {
                        break;
                    }
                    idx++;
                    BleGuard.logInfo("当前发送第" + idx + "大包，长度" + nPack + "...." + retArg);
                    nCnt = 0;
                    nPack = BleConfig.frameSize() * (idx + 1);
                }
            }
        } else {
            // Null or odd-length hex ends up here and is reported as a send failure.
            BleGuard.logError("ERROR :: parameter is error!");
            retArg = -1;
        }

        // Any packing or write failure returns 13002 without waiting for a reply.
        if (retArg != 0) {
            response.setCode(13002);
            response.setInfo("Error::Do send data fail!");
            BleGuard.logError("Error::Do send data fail!");
            return response;
        }
        boolean retFlag = false;
        // 等待ETC应答，超时则放弃与ETC交互
        while (true) {
            // The loop spins without sleeping and ends only when other code sets Globals.busy or
            // Globals.timeoutMs has passed since systemTime.
            long currentTime = System.currentTimeMillis();
                /* 超时检测 */
            if ((currentTime - systemTime) >= Globals.timeoutMs) {
                response.setCode(13003);
                response.setInfo("response timeout fail!");
                BleGuard.logError("Error::response timeout fail!");
                return response;
            }
            if (Globals.busy) {
                // Cleared again so the next call does not see this reply's signal.
                Globals.busy = false;
                retFlag = true;
                break;
            }
        }

        /************************************ ETC 解包 *********************************************/
        if (retFlag) {
            // 数据接收成功
            boolean retValue = false;
            // lostCount is used as the received length; fewer than 7 bytes fails parsing and
            // returns 13004.
            if (Globals.lostCount < 7) {
                retArg = -1;
                BleGuard.logError("Error :: Do Ble_Service_Rx_resData() WJVariables.RxLen < 7 error");
            } else {
                // Byte 0 is read as the packet kind and byte 1 as flags; in every mode byte 1 must
                // be 0x00 or the reply is rejected with -3.
                int j = 0;
                /* 提取包名 */
                Globals.packet.kind = (byte) (Globals.rxBuffer[j++] & 0xff);
                /* 提取状态 */
                Globals.packet.flags = (byte) (Globals.rxBuffer[j++] & 0xff);

                if (BleConfig.protocolMode() == 0) {

                    if (Globals.rxBuffer[1] == 0x00) {
                        switch (Globals.packet.kind) {
                            case (byte) 0x90:
                            case (byte) 0x91:
                            case (byte) 0x94: {
                                // Kinds 0x90, 0x91 and 0x94 hold a little-endian count in bytes 2
                                // and 3 and data from byte 4; 90 00 03 00 gives a count of 3.
                                int count = (int) (((Globals.rxBuffer[j++]) & 0xff)
                                        + (((Globals.rxBuffer[j++]) & 0xff) << 8));
                                Globals.packet.length = count;
                                if (Globals.packet.length > 1400 || Globals.packet.length < 0) {
                                    retArg = -4;
                                    // This break leaves only the switch; the -4 then makes the
                                    // reply fail.
                                    break;
                                }
                                if (!fitsRxData(4, count)) {
                                    retArg = -4;
                                    break;
                                }
                                System.arraycopy(Globals.rxBuffer, 4, Globals.packet.data, 0, count);
                            }
                            break;
                            // Kind 0x92 holds a status byte, a two-byte count, then a 0x81 marker
                            // and a length field. A next byte of 0x81 means one length byte
                            // follows, 0x82 means two big-endian bytes, and any other value is the
                            // length itself.
                            case (byte) 0x92: {
                                int status = (int) (Globals.rxBuffer[j++]);
                                Globals.packet.status = (byte) status;
                                int count = (int) (((Globals.rxBuffer[j++]) & 0xff)
                                        + (((Globals.rxBuffer[j++]) & 0xff) << 8));
                                Globals.packet.length = count;
                                if (Globals.packet.length > 1400 || Globals.packet.length < 0) {
                                    retArg = -4;
                                    break;
                                }
                                /* 获取数据字段长度 */
                                if ((Globals.rxBuffer[j++] & 0xff) == 0x81) {
                                    if ((Globals.rxBuffer[j++] & 0xff) == 0x81) {
                                        Globals.packet.length = (int) (Globals.rxBuffer[j++] & 0xff);
                                    } else if ((Globals.rxBuffer[j - 1] & 0xff) == 0x82) {
                                        Globals.packet.length = (int) (Globals.rxBuffer[j++] & 0xff) << 8;
                                        Globals.packet.length = Globals.packet.length
                                                + (int) (Globals.rxBuffer[j++] & 0xff);
                                    } else {
                                        // The byte is read signed, so values from 0x80 up give a
                                        // negative length, which fitsRxData rejects.
                                        Globals.packet.length = (int) Globals.rxBuffer[j - 1];
                                    }
                                    // 去掉末尾2字节
                                    Globals.packet.length = Globals.packet.length - 2;

                                /* 提取数据有效数据 */
                                    if (!fitsRxData(j + 2, Globals.packet.length)) {
                                        retArg = -4;
                                        break;
                                    }
                                    System.arraycopy(Globals.rxBuffer, j + 2, Globals.packet.data, 0, Globals.packet.length);
                                } else {
                                    retArg = -4;
                                }
                            }
                            break;
                            default:
                                BleGuard.logError("未找到 " + Globals.packet.kind + " 类型");
                                retArg = -2;
                        }
                    } else {
                        retArg = -3;
                        BleGuard.logError("CODE " + Globals.packet.kind + " is error!");
                    }
                } else if (BleConfig.protocolMode() == 1) {

                    // Mode 1 kinds B0, B3, B4 and B6 share the 0x92 layout, but data is copied
                    // from just after the length field with no two-byte trim.
                    if (Globals.rxBuffer[1] == 0x00) {
                        switch (Globals.packet.kind) {
                            case (byte) 0xB0:
                            case (byte) 0xB3:
                            case (byte) 0xB4:
                            case (byte) 0xB6: {
                                int status = (int) (Globals.rxBuffer[j++]);
                                Globals.packet.status = (byte) status;
                                int count = (int) (((Globals.rxBuffer[j++]) & 0xff)
                                        + (((Globals.rxBuffer[j++]) & 0xff) << 8));
                                Globals.packet.length = count;
                                if (Globals.packet.length > 1400 || Globals.packet.length < 0) {
                                    retArg = -4;
                                    break;
                                }

                                if ((Globals.rxBuffer[j++] & 0xff) == 0x81) {
                                    if ((Globals.rxBuffer[j++] & 0xff) == 0x81) {
                                        Globals.packet.length = (int) (Globals.rxBuffer[j++] & 0xff);
                                    } else if ((Globals.rxBuffer[j - 1] & 0xff) == 0x82) {
                                        Globals.packet.length = (int) (Globals.rxBuffer[j++] & 0xff) << 8;
                                        Globals.packet.length = Globals.packet.length
                                                + (int) (Globals.rxBuffer[j++] & 0xff);
                                    } else {
                                        Globals.packet.length = (int) Globals.rxBuffer[j - 1];
                                    }
                                /* 提取数据有效数据 */
                                    if (!fitsRxData(j, Globals.packet.length)) {
                                        retArg = -4;
                                        break;
                                    }
                                    System.arraycopy(Globals.rxBuffer, j, Globals.packet.data, 0, Globals.packet.length);
                                } else {
                                    retArg = -4;
                                }
                            }
                            break;
                            case (byte) 0xB2:
                            case (byte) 0xB5: {
                                // B2 and B5 hold a single count byte at offset 2 and data from
                                // offset 3.
                                int count = (int) (Globals.rxBuffer[j++] & 0xff);
                                Globals.packet.length = count;
                                System.arraycopy(Globals.rxBuffer, 3, Globals.packet.data, 0, count);
                            }
                            break;
                            default:
                                BleGuard.logError("未找到 " + Globals.packet.kind + " 类型");
                                retArg = -2;
                        }
                    } else {
                        retArg = -3;
                        BleGuard.logError("CODE " + Globals.packet.kind + " is error!");
                    }
                } else if (BleConfig.protocolMode() == 2) {

                    // In mode 2, kind B0 copies 72 bytes from offset 2 and sets the length to 73.
                    if (Globals.rxBuffer[1] == 0x00) {
                        if (Globals.packet.kind == (byte) 0xB0) {
                            Globals.packet.length = 73;
                            System.arraycopy(Globals.rxBuffer, 2, Globals.packet.data, 0, 72);
                        } else if (Globals.packet.kind == (byte) 0xB2) {
                            // B2 uses the status, count, marker and length layout of mode 1.
                            int status = (int) (Globals.rxBuffer[j++]);
                            Globals.packet.status = (byte) status;
                            int count = (int) (((Globals.rxBuffer[j++]) & 0xff)
                                    + (((Globals.rxBuffer[j++]) & 0xff) << 8));
                            Globals.packet.length = count;
                            if (Globals.packet.length > 1400 || Globals.packet.length < 0) {
                                retArg = -4;
                            } else if ((Globals.rxBuffer[j++] & 0xff) == 0x81) {
                                if ((Globals.rxBuffer[j++] & 0xff) == 0x81) {
                                    Globals.packet.length = (int) (Globals.rxBuffer[j++] & 0xff);
                                } else if ((Globals.rxBuffer[j - 1] & 0xff) == 0x82) {
                                    Globals.packet.length = (int) (Globals.rxBuffer[j++] & 0xff) << 8;
                                    Globals.packet.length = Globals.packet.length
                                            + (int) (Globals.rxBuffer[j++] & 0xff);
                                } else {
                                    Globals.packet.length = (int) Globals.rxBuffer[j - 1];
                                }
                                /* 提取数据有效数据 */
                                if (fitsRxData(j, Globals.packet.length)) {
                                    System.arraycopy(Globals.rxBuffer, j, Globals.packet.data, 0, Globals.packet.length);
                                } else {
                                    retArg = -4;
                                }
                            } else {
                                retArg = -4;
                            }
                        } else if (Globals.packet.kind == (byte) 0xB5) {
                            // B5 has no status byte, so parsing restarts at offset 2 with the
                            // two-byte count.
                            j = 2;
                            int count = (int) (((Globals.rxBuffer[j++]) & 0xff)
                                    + (((Globals.rxBuffer[j++]) & 0xff) << 8));
                            Globals.packet.length = count;
                            if (Globals.packet.length > 1400 || Globals.packet.length < 0) {
                                retArg = -4;
                            } else if ((Globals.rxBuffer[j++] & 0xff) == 0x81) {
                                if ((Globals.rxBuffer[j++] & 0xff) == 0x81) {
                                    Globals.packet.length = (int) (Globals.rxBuffer[j++] & 0xff);
                                } else if ((Globals.rxBuffer[j - 1] & 0xff) == 0x82) {
                                    Globals.packet.length = (int) (Globals.rxBuffer[j++] & 0xff) << 8;
                                    Globals.packet.length = Globals.packet.length
                                            + (int) (Globals.rxBuffer[j++] & 0xff);
                                } else {
                                    Globals.packet.length = (int) Globals.rxBuffer[j - 1];
                                }
                                /* 提取数据有效数据 */
                                if (fitsRxData(j, Globals.packet.length)) {
                                    System.arraycopy(Globals.rxBuffer, j, Globals.packet.data, 0, Globals.packet.length);
                                } else {
                                    retArg = -4;
                                }
                            } else {
                                retArg = -4;
                            }
                        } else {
                            retArg = -2;
                            BleGuard.logError("未找到 " + Globals.packet.kind + " 类型");
                        }
                    } else {
                        retArg = -3;
                        BleGuard.logError("CODE " + Globals.packet.kind + " is error!");
                    }
                }
                // Parsing counts as successful only if no branch changed retArg from 0.
                if (retArg == 0) {
                    retValue = true;
                    BleGuard.logInfo("完成当前  " + Globals.packet.kind
                            + " 通道数据处理,总长：" + Globals.packet.length);
                }
            }
            if (!retValue) {
                response.setCode(13004);
                response.setInfo("analysis fail!");
                BleGuard.logError("Error::analysis fail!");
                return response;
            } else {
                // Info carries packet.data as hex up to packet.length, with code 0.
                response.setInfo(ByteUtils.toHexString(Globals.packet.data, Globals.packet.length));
                response.setCode(0);
            }
        }
        BleGuard.logInfo("/**********************************Runing::Do transCommand() end!*******************/");
        return response;
    }

    /**
     * 断开连接
     */
    public ServiceStatus disconnectDevice() {
        BleGuard.logInfo("/***************************Runing::Do disconnectDevice() begin!*******************/");
        long currentTime;
        // Cleared before the link is dropped.
        BleState.enabled = false;
        ServiceStatus response = new ServiceStatus();
        // 已有设备和服务时断开GATT连接
        if (BleState.device != null && BleState.bleService != null) {
            if (BleState.adapter != null && BleState.gatt != null) {
                BleGuard.logInfo("Runing :: Do disconnect()");
                BleState.gatt.disconnect();
            } else {
                BleGuard.logInfo("Runing :: Do disconnect() return");
            }
        }
        currentTime = System.currentTimeMillis();
        // 阻塞调用线程等待disconnect()回调
        boolean back = false;
        while (true) {
            long systemTime = System.currentTimeMillis();
            // Polls without sleeping for up to 1000 ms. connectDevice sets mode 21 when scanning
            // starts, so if the mode is still 21 the wait succeeds at once.
            if (systemTime - currentTime >= 1000) {
                response.setCode(30001);
                response.setInfo("Error:Do disconnectDevice() timeout!");
                BleGuard.logError("Error:Do disconnectDevice() timeout!");
                // On timeout a service object is created if missing so that close() can always be
                // called, and code 30001 is returned.
                if (BleState.bleService == null) {
                    BleState.bleService = new BleService();
                }
                BleState.bleService.close();
                return response;
            }
            // 等待进入断开状态
            if (BleState.mode == 21) {
                back = true;
                break;
            }
        }
        if (back == true) {
            BleGuard.logError("Runing::Do disconnectDevice() success!");
            response.setCode(0);
            response.setInfo("disconnectDevice success!");
        }
        BleGuard.logInfo("/*****************Runing::Do disconnectDevice() disconnectDevice success**********************/");
        return response;
    }

    /**
     * 连接
     */
    public ServiceStatus connectDevice() {
        BleGuard.logInfo("/**********Runing::Do connectDevice() start!**************/");
        long currentTime;
        // Created once and then shared by all later calls.
        if (response == null) {
            response = new ServiceStatus();
        }

        /************************** 判断蓝牙是否已经连接 **************************/
        if (BleState.connected) {
            BleGuard.logInfo("设备已连接");
            response.setCode(0);
            response.setInfo("Is Connected");
            return response;
        }

        /*********************之前已经连接到设备，但未使能服务*****************************/
        if (BleState.mode == 20) {
            BleGuard.logError("设备已连接，未使能服务");
            if (BleState.bleService.enableTxNotification() == 0) {
                BleState.connected = true;
                response.code = 0;
                response.info = BleState.message;
                BleGuard.logError("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
                return response;
            } else {
                BleState.connected = false;
                response.code = -1;
                response.info = "connectDevice fail!";
                BleGuard.logError("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
                return response;
            }
        }

        /************************* Bluetooth 蓝牙准备 *******************************/
        if (BleState.adapter == null) {
            // The adapter is fetched lazily; a disabled adapter is switched on and the thread
            // sleeps 5 s, and an interruption is only printed.
            BleState.adapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (BleState.adapter.isEnabled() == false) {
            BleGuard.logError("connectDevice() Enable mBluetoothAdapter");
            BleState.adapter.enable();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        BleState.connected = false;


        /*********************************扫描********************************/
        BleState.mode = 21;
        BleGuard.logInfo("Runing::Do scanBleDevice() start!");
        BleState.enabled = false;
        if (BleState.bleService == null) {
            BleState.bleService = new BleService();
        }
        BleService bleService = BleState.bleService;
        BleGuard.logInfo("-->@BleConnectService/scanBleDevice()" + Thread.currentThread().getName());
        if (BleState.adapter == null) {
            BleState.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (BleState.adapter.isEnabled() == false) {
            BleGuard.logInfo("connectDevice Enable mBluetoothAdapter");
            BleState.adapter.enable();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Scan results go to bleService.scanCallback; the wait below ends only when other code
        // sets mode to 20.
        BleState.adapter.startLeScan(bleService.scanCallback);
        BleGuard.logInfo("Runing :: Do scanLeDevice...");

        // 死循环等待BLE设备正确反馈
        currentTime = System.currentTimeMillis();
        while (true) {
            long systemTime = System.currentTimeMillis();
            // After 5000 ms the scan is stopped with the same callback object and code 10003 is
            // returned.
            if (systemTime - currentTime >= 5000) {
                BleState.enabled = false;
                if (BleState.bleService == null) {
                    BleState.bleService = new BleService();
                }
                if (BleState.adapter == null) {
                    BleState.adapter = BluetoothAdapter.getDefaultAdapter();
                }
                BleState.adapter.stopLeScan(BleState.bleService.scanCallback);
                response.setCode(10003);
                response.setInfo("Error::扫描设备超时");
                BleGuard.logError("Error::扫描设备超时");
                return response;
            }
            // 等待进入已连接状态
            if (BleState.mode == 20) {
                BleGuard.logInfo("连接到Acme设备");
                break;
            }
        }

        /********************* 使能服务 *********************/
        if (BleState.bleService.enableTxNotification() == 0) {
            BleState.connected = true;
            response.code = 0;
            response.info = BleState.message;
            BleGuard.logInfo("/********************设备已连接，未使能服务，只使能服务，并使能成功************************/");
            return response;
        } else {
            BleState.connected = false;
            response.code = -1;
            response.info = "connectDevice fail!";
            BleGuard.logError("/********************设备已连接，未使能服务，只使能服务，并使能失败************************/");
            return response;
        }
    }

}
