/*
 * Builds 0x80-tagged length-prefixed frames from hex text, and writes raw byte arrays to a BLE
 * peripheral in chunks of at most 20 bytes. encodeFrame is a pure conversion. writeChunked reads
 * the GATT connection, service and write characteristic from static BleCommonConstants fields. It
 * stores the first writable characteristic it finds there, so later calls reuse it. Connection and
 * service must be set before sending. Every chunk and every retry sleeps on the calling thread, so
 * that thread is held until the whole message is sent or fails.
 */
package app.ble.transfer.hcb;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.aldaria.etcble.hcb.constants.BleCommonConstants;
import com.aldaria.etcble.hcb.constants.BleDataConstants;
import com.aldaria.etcble.hcb.util.BleLogger;
import com.aldaria.etcble.hcb.util.HexUtil;

import java.util.List;

public class HcbPacketWriter {

    /**
     * The header grows with the decoded byte count n. For n < 128 it is 0x80 n, for 128 ≤ n < 256
     * it is 0x80 0x81 n, and for larger n it is 0x80 0x82 then n as high and low bytes. So 5 bytes
     * give 80 05 plus the data (7 bytes), 200 bytes give 80 81 C8, and 300 bytes give 80 82 01 2C.
     */
    public static byte[] encodeFrame(String hexString) {
        // Holds the header; only the first flag bytes (2 to 4) reach the returned array.
        byte[] bytes = new byte[6];
        int flag = 0;
        byte[] bs = HexUtil.hexToBytes(hexString);
        int len = bs.length;
        if (len >= 256) {
            bytes[0] = (byte) 0x80;
            bytes[1] = (byte) 0x82;
            // Big-endian; a count above 65535 keeps only its low 16 bits.
            bytes[2] = (byte) (len >> 8 & 0xff);
            bytes[3] = (byte) (len & 0xff);
            flag = 4;
        } else if (len >= 128 && len < 256) {
            bytes[0] = (byte) 0x80;
            bytes[1] = (byte) 0x81;
            bytes[2] = (byte) (len & 0xff);
            flag = 3;
        } else if (len < 128) {
            bytes[0] = (byte) 0x80;
            bytes[1] = (byte) (len & 0xff);
            flag = 2;
        }
        byte[] bytes2 = new byte[len + flag];
        System.arraycopy(bytes, 0, bytes2, 0, flag);
        System.arraycopy(bs, 0, bytes2, flag, len);
        return bytes2;
    }

    /**
     * Result codes: 0 success, -1 gatt null, -2 service null, -3 or -4 no write characteristic, -5
     * a chunk refused three times, -6 readiness check failed before a chunk. data needs at least
     * length bytes. A length of 0 skips the loop
     * and returns 0.
     */
    public static int writeChunked(byte[] data, int length) {
        // Copies just the first length bytes; data may be longer than that.
        byte[] sendByte = new byte[length];
        System.arraycopy(data, 0, sendByte, 0, length);
        byte[] sendData;
        int result = 0;
        int k = 0;

        // Passes are length / BleDataConstants.maxRetries, rounded up. A break further down also
        // ends the loop once sendPos reaches length.
        int times = length / BleDataConstants.maxRetries;
        if (length % BleDataConstants.maxRetries != 0)
            times = times + 1;
        int sendPos = 0;
        for (int i = 1; i <= times; i++) {
            String device = Build.MODEL;
            BleLogger.logInfo("当前设备：" + device);
            // Build.MODEL is matched case-insensitively against the listed names. A match waits
            // 500 ms before each chunk and any other model waits 50 ms. If the sleep is
            // interrupted, the trace is printed and sending goes on.
            if (device.toLowerCase().equalsIgnoreCase("GT-N7100") || device.toLowerCase().equalsIgnoreCase("GT-N7102") ||
                    device.toLowerCase().equalsIgnoreCase("GT-N7108") || device.toLowerCase().equalsIgnoreCase("GT-N7105")
                    || device.toLowerCase().equalsIgnoreCase("GT-N719")) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            /** 由于只取20个字节,超过数据长度的部分都是无效的全零数组,产生新数组时需要取掉 */
            if ((length) < (sendPos + 20)) {
                sendData = new byte[length - sendPos];
            } else {
                sendData = new byte[20];
            }
            System.arraycopy(sendByte, sendPos, sendData, 0, sendData.length);//从发送字节数组的sendPos位置复制sendData.length个元素到sendData，目标数组开始位置为0
            if (BleLogger.isReady() && sendData.length > 0) {
                BleLogger.logInfo("writeRXCharacteristic begin");
                final String rx_value = HexUtil.bytesToHex(sendData);
                // A missing gatt or service only records -1 or -2 here; the check after this block
                // returns it before anything is written.
                if (BleCommonConstants.bluetoothGatt == null) {
                    BleLogger.logError("Running :: Do writeRXCharacteristic() stop:bleCommonVariable.mBluetoothGatt = null");
                    result = -1;
                } else if (BleCommonConstants.gattService == null) {
                    BleLogger.logError("Running :: Do writeRXCharacteristic() BuleCommonConstants.mBluetoothGattService == null");
                    result = -2;
                } else {
                    // The characteristic is kept in the static BleCommonConstants field, so the
                    // search runs only until one has been found.
                    if (BleCommonConstants.writeCharacteristic == null) {
                        BleLogger.logInfo("Runing ::Do restart get BuleCommonConstants.mWriteCharacteristic");
                        //开启指令通道
                        List<BluetoothGattCharacteristic> list = BleCommonConstants.gattService.getCharacteristics();
                        int maxCount = list.size();
                        for (BluetoothGattCharacteristic writeCharacteristic : list) {
                            BleLogger.logInfo("writeCharacteristic:" + writeCharacteristic.getProperties() + "\t\twriteCharacteristic.getUuid() :" + writeCharacteristic.getUuid().toString());
                            if ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                                BleCommonConstants.writeCharacteristic = writeCharacteristic;
                                break;
                            }
                            // The counter falls once per entry that is not writable and reaches 0
                            // only on the last one, giving -3; with three such entries it goes 3,
                            // 2, 1, 0. An empty list never enters the loop, so the field stays
                            // null and the retry loop returns -4.
                            if (--maxCount == 0) {
                                BleLogger.logError("ERROR :: DO undisconsver writeCharacteristic! " + maxCount);
                                return -3;
                            }
                        }
                    }
                    // Tries the write up to three times. A true status gives 0 at once. Each false
                    // sleeps 100 ms, and the third false (count 3 > 2) gives -5.
                    for (int count = 0; ; ) {
                        if (BleCommonConstants.writeCharacteristic == null) {
                            BleLogger.logError("Running :: Do writeRXCharacteristic() BuleCommonConstants.mWriteCharacteristic == null");
                            result = -4;
                            break;
                        }
                        // The chunk is loaded into the shared characteristic before each attempt.
                        BleCommonConstants.writeCharacteristic.setValue(sendData);
                        boolean status = BleCommonConstants.bluetoothGatt.writeCharacteristic(BleCommonConstants.writeCharacteristic);
                        count++;
                        BleLogger.logInfo("Do :: the result of submit data " + count + " times is:" + status);
                        if (status) {
                            BleLogger.logInfo("Do :: send :" + rx_value + "  is success!");
                            result = 0;
                            break;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (count > 2) {
                            BleLogger.logError("Do :: send :" + rx_value + "  is fail!");
                            result = -5;
                            break;
                        }
                    }
                }
                // Any non-zero code ends the transfer; earlier chunks are already on the wire.
                if (result != 0) {
                    return result;
                }
            } else {
                // The readiness check failed, so the send stops here and reports the failure.
                BleLogger.logError("Error::Do getCheck() return false!");
                return -6;
            }
            // The next chunk starts at 20 times the number of chunks sent. When that reaches or
            // passes length the loop stops; for 45 bytes that happens at k = 3 with sendPos 60.
            k++;
            sendPos = 20 * k;
            if (length - sendPos <= 0) {
                break;
            }
        }
        // Only success paths reach here, including length 0 where the loop never runs, so this is
        // 0.
        return result;
    }

}
