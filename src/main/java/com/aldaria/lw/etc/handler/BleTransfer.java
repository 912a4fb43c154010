/*
 * Sends byte data over the BLE write characteristic in small frames and checks command responses.
 * writeChunks copies the data, cuts it into frames of at most 20 bytes, pauses before each and
 * passes each to writeRXCharacteristic, which checks the GATT state in BleCommonVariable, finds a
 * writable characteristic when none is cached and tries the write up to three times. encodeTlv
 * builds a length-prefixed command from a hex string, check9000Response walks type-length entries
 * and requires each to end in 90 00, and resetState clears counters and buffers in ProtocolState.
 */
package com.aldaria.lw.etc.handler;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.aldaria.lw.etc.config.BleCommonVariable;
import com.aldaria.lw.etc.config.ProtocolConfig;
import com.aldaria.lw.etc.common.ProtocolState;
import com.aldaria.lw.etc.h.Constants;
import com.aldaria.lw.etc.h.FileLogger;
import com.aldaria.lw.etc.h.HexUtil;
import com.aldaria.lw.etc.h.HexCodec;

import java.util.Iterator;
import java.util.List;

/**
 * Frame-wise BLE sending and response checks.
 */
public class BleTransfer {
    /**
     * Sends the data to the write characteristic frame by frame.
     *
     * @param source    源数据
     * @param sourceLen 源数据长度
     * @return 0 on success, otherwise the error code of the failed frame
     */
    public static int writeChunks(byte[] source, int sourceLen) {
        // For sourceLen 45 and chunkSize 20, 45/20 gives 2 and the remainder 5 adds one, making 3
        // frames; with sourceLen 0 the loop never runs and 0 is returned.
        int MAX_CHAR_SIZE = ProtocolConfig.chunkSize;
        // Works on a copy of the first sourceLen bytes; source must hold at least that many, or
        // arraycopy throws.
        byte[] sendData = new byte[sourceLen];
        System.arraycopy(source, 0, sendData, 0, sourceLen);
        int iStatus;
        boolean isStandardModel = false;
        byte[] bRealBuffer;
        int iFrameCount, iLength, iSendAddr;
        iFrameCount = sourceLen / MAX_CHAR_SIZE;
        if (sourceLen % MAX_CHAR_SIZE != 0) {
            iFrameCount++;
        }
        // each frame carries at most 20 bytes
        iLength = 20;
        iSendAddr = 0;
        for (int i = 1; i <= iFrameCount; i++) {
            FileLogger.logInfo("当前设备：" + Build.MODEL);
            // The model is checked on every pass; the listed models wait 500 ms before each frame,
            // all others 50 ms.
            if (Build.MODEL.toLowerCase().equalsIgnoreCase("GT-N7100") || Build.MODEL.toLowerCase().equalsIgnoreCase("GT-N7102") || Build.MODEL.toLowerCase().equalsIgnoreCase("GT-N7108") || Build.MODEL.toLowerCase().equalsIgnoreCase("GT-N7105") || Build.MODEL.toLowerCase().equalsIgnoreCase("GT-N719")) {
                isStandardModel = true;
            } else {
                isStandardModel = false;
            }
            if (isStandardModel) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    // An interrupt only prints the stack trace; the frame is still sent.
                    e1.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            // Shortens the last frame: with sourceLen 45 the third pass starts at 40 and sends 5
            // bytes.
            if (sourceLen < (iLength + iSendAddr)) {
                iLength = sourceLen - iSendAddr;
            }
            bRealBuffer = new byte[iLength];
            System.arraycopy(sendData, iSendAddr, bRealBuffer, 0, iLength);
            // If this check fails, the transfer stops here with -6.
            if (FileLogger.isReady() && bRealBuffer.length > 0) {
                iStatus = writeRXCharacteristic(bRealBuffer);
                // A failed frame returns its code at once; frames before it have already gone out
                // and are not undone.
                if (iStatus != 0)
                    return iStatus;
            } else {
                FileLogger.logWarning("Error::Do getCheck() return false!");
                return -6;
            }
            // Advances past the bytes just written; once none remain the loop stops.
            iSendAddr = iSendAddr + iLength;
            if ((sourceLen - iSendAddr) <= 0) {
                break;
            }
        }
        return 0;
    }

    /**
     * Writes one frame to the write characteristic, retrying up to three times.
     *
     * @return 0：成功，-1：无gatt，-2：无服务，-3：找不到写特征，-4：写特征为空，-5：写入失败
     */
    private static int writeRXCharacteristic(byte[] value) {
        FileLogger.logInfo("writeRXCharacteristic begin");
        String hexValue = HexCodec.toHexString(value);
        // Checks run in order gatt, service, characteristic, so the first missing one decides the
        // code.
        if (BleCommonVariable.gatt == null) {
            FileLogger.logWarning("Running :: Do writeRXCharacteristic() stop:bleCommonVariable.mBluetoothGatt = null");
            return -1;
        }
        if (BleCommonVariable.service == null) {
            FileLogger.logWarning("Running :: Do writeRXCharacteristic() BuleCommonConstants.mBluetoothGattService == null");
            return -2;
        }
        if (BleCommonVariable.writeCharacteristic == null) {
            FileLogger.logInfo("Runing ::Do restart get BuleCommonConstants.mWriteCharacteristic");
            // Takes the first characteristic whose properties have bit 8, PROPERTY_WRITE, and
            // caches it in BleCommonVariable so later calls skip this scan.
            List<BluetoothGattCharacteristic> characteristics = BleCommonVariable.service.getCharacteristics();
            int size = characteristics.size();
            Iterator<BluetoothGattCharacteristic> iterator = characteristics.iterator();
            while (iterator.hasNext()) {
                BluetoothGattCharacteristic characteristic = iterator.next();
                FileLogger.logInfo("writeCharacteristic:" + characteristic.getProperties()
                        + "\t\twriteCharacteristic.getUuid() :"
                        + characteristic.getUuid().toString());
                // first characteristic with the WRITE property
                if ((characteristic.getProperties() & 8) == 8) {
                    BleCommonVariable.writeCharacteristic = characteristic;
                    break;
                }
                // size counts down once per non-writable characteristic; reaching 0 means none
                // matched. With an empty list the loop never runs and the -4 check below fires
                // instead.
                if (--size == 0) {
                    FileLogger.logWarning("ERROR :: DO undisconsver writeCharacteristic! " + size);
                    return -3;
                }
            }
        }
        // writeTimes becomes 1, 2, 3 across passes and the loop repeats while it is at most 2, so
        // three attempts are made, each failure followed by a 100 ms pause, the third included.
        int writeTimes = 0;
        do {
            BluetoothGattCharacteristic writeCharacteristic = BleCommonVariable.writeCharacteristic;
            if (writeCharacteristic == null) {
                FileLogger.logWarning("Running :: Do writeRXCharacteristic() BuleCommonConstants.mWriteCharacteristic == null");
                return -4;
            }
            writeCharacteristic.setValue(value);
            // A true result means the Android stack accepted the write request, not that the
            // device has confirmed it.
            boolean isSendSuccess = BleCommonVariable.gatt.writeCharacteristic(BleCommonVariable.writeCharacteristic);
            writeTimes++;
            FileLogger.logInfo("Do :: the result of submit data " + writeTimes + " times is:" + isSendSuccess);
            if (isSendSuccess) {
                FileLogger.logInfo("Do :: send :" + hexValue + "  is success!");
                return 0;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        } while (writeTimes <= 2);
        FileLogger.logWarning("Do :: send :" + hexValue + "  is fail!");
        return -5;
    }

    /**
     * Converts the hex command to bytes and prefixes it with a 0x80 header and its length.
     */
    public static byte[] encodeTlv(String value) {
        // Room for six header bytes; at most four are used.
        byte[] cmdHeader = new byte[6];
        byte[] cmdHexBytes = HexCodec.fromHexString(value);
        int cmdSize = cmdHexBytes.length;
        int iHeadLength = 0;
        // Header by size: under 128 one length byte (5 bytes give 80 05); 128 to 255 adds 81 (200
        // gives 80 81 C8); 256 and above adds 82 and two big-endian bytes (300 gives 80 82 01 2C).
        // Sizes above 65535 keep only their low 16 bits.
        if (cmdSize >= 256) {
            cmdHeader[0] = (byte) (0x80 & 0xFF);
            cmdHeader[1] = (byte) (0x82 & 0xFF);
            cmdHeader[2] = (byte) ((cmdSize >> 8) & 0xFF);
            cmdHeader[3] = (byte) (cmdSize & 0xFF);
            iHeadLength = 4;
        } else if (cmdSize >= 128 && cmdSize < 256) {
            cmdHeader[0] = (byte) (0x80 & 0xFF);
            cmdHeader[1] = (byte) (0x81 & 0xFF);
            cmdHeader[2] = (byte) (cmdSize & 0xFF);
            iHeadLength = 3;
        } else {
            cmdHeader[0] = (byte) (0x80 & 0xFF);
            cmdHeader[1] = (byte) (cmdSize & 0xFF);
            iHeadLength = 2;
        }
        byte[] cmdBytes = new byte[cmdHexBytes.length + iHeadLength];
        System.arraycopy(cmdHeader, 0, cmdBytes, 0, iHeadLength);
        System.arraycopy(cmdHexBytes, 0, cmdBytes, iHeadLength, cmdHexBytes.length);
        return cmdBytes;
    }

    /**
     * 获取9000校验
     * @param source    源数据
     * @param sourceLen 源数据长度
     * @return 校验结果：0：通过，-1：9000不通过，-2：9000长度错误,-3：源数据长度错误
     */
    public static int check9000Response(byte[] source, int sourceLen) {
        int iRet = 0;
        int iOffset = 0;
        // Each entry is a type byte, a length byte, then length bytes whose last two are the
        // status word. For 01 02 90 00 the offset goes 0, 1, 2, checks 90 00 and ends at 4; inputs
        // under 4 bytes return -3 unread.
        if (sourceLen >= 4) {
            while (iOffset < sourceLen) {
                byte bType = source[iOffset++];
                // The length is a signed byte, so values 0x80 and above read as negative and give
                // -2.
                byte bLength = source[iOffset];
                // status word is the last two bytes of the entry
                iOffset += (bLength - 1);
                if (bLength >= 2) {
                    String strSW1 = HexUtil.toHexByte(source[iOffset]);
                    String strSW2 = HexUtil.toHexByte(source[iOffset + 1]);
                    FileLogger.logInfo("9000校验第" + bType + " 条 " + strSW1 + "  " + strSW2);
                    // Stops at the first entry whose status is not 90 00; later entries are not
                    // checked.
                    if (source[iOffset] != (byte) 0x90 || source[iOffset + 1] != (byte) 0) {
                        iRet = -1;
                        break;
                    }
                    iOffset += 2;
                } else {
                    FileLogger.logWarning("9000校验第" + bType + " 条长度 " + bLength);
                    iRet = -2;
                    break;
                }
            }
        } else {
            FileLogger.logWarning("9000校验长度 " + sourceLen);
            iRet = -3;
        }
        return iRet;
    }

    /**
     * Resets the transfer counters and buffers in {@link ProtocolState}.
     */
    public static void resetState() {
        // Counters are zeroed and initialized set before the buffers are filled; sendIndex and
        // receivedCount keep their values.
        ProtocolState.totalLength = 0;
        ProtocolState.pendingLength = 0;
        ProtocolState.recvIndex = 0;
        ProtocolState.sentCount = 0;
        ProtocolState.initialized = true;
        // 30 matches frameBuffer's row count. Each row is filled up to Constants.getMaxByte().
        for (int i = 0; i < 30; i++) {
            for (int k = 0; k < Constants.getMaxByte(); k++) {
                ProtocolState.frameBuffer[i][k] = (byte) 0xFF;
            }
        }
        // 1024 matches both txBuffer and frameBufferHolder.data, so both are filled end to end
        // with 0xFF.
        for (int k = 0; k < 1024; k++) {
            ProtocolState.txBuffer[k] = (byte) 0xFF;
            ProtocolState.frameBufferHolder.data[k] = (byte) 0xFF;
        }
    }
}
