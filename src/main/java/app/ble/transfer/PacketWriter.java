/*
 * Frames hex payloads with a 0x80 tag and a length header, and sends raw byte arrays to a BLE
 * peripheral in 20-byte writes. encodeFrame only builds the frame. writeChunked sends through the
 * GATT connection, service and write characteristic held in static BleState fields. It stores the
 * first writable characteristic it finds there, for this and later calls. Gatt and service must
 * already be set in BleState, and the calling thread sleeps between chunks and retries, so it
 * blocks for the whole transfer.
 */
package app.ble.transfer;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.aldaria.etcble.state.BleState;
import com.aldaria.etcble.state.Globals;
import com.aldaria.etcble.util.BleGuard;
import com.aldaria.etcble.util.HexCodec;

import java.util.List;

public class PacketWriter {

    /**
     * Decodes the hex text and puts a header before it that depends on the byte count n. Below 128
     * the header is 0x80 n, from 128 to 255 it is 0x80 0x81 n, and from 256 up it is 0x80 0x82
     * followed by n as two big-endian bytes. For example, 5 bytes give 80 05 plus the data (7
     * bytes in all), 200 bytes give 80 81 C8, and 300 bytes give 80 82 01 2C.
     */
    public static byte[] encodeFrame(String hexString) {
        // Scratch header; only its first flag bytes (2, 3 or 4) are copied into the result.
        byte[] bytes = new byte[6];
        int flag = 0;
        byte[] bs = HexCodec.hexToBytes(hexString);
        int len = bs.length;
        if (len >= 256) {
            bytes[0] = (byte) 0x80;
            bytes[1] = (byte) 0x82;
            // High byte first; only the low 16 bits of the count are written.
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
     * Returns 0 on success, -1 with no gatt and -2 with no service. It returns -3 or -4 when no
     * write characteristic is found, -5 when a chunk fails three writes and -6 when the connection
     * is not ready for a chunk. data must hold at least length bytes. A length of 0 sends nothing
     * and returns 0.
     */
    public static int writeChunked(byte[] data, int length) {
        // Working copy of the first length bytes, so data may be longer than the message.
        byte[] sendByte = new byte[length];
        System.arraycopy(data, 0, sendByte, 0, length);
        byte[] sendData;
        int result = 0;
        int k = 0;

        // Pass count is length divided by Globals.maxRetries, rounded up. The loop also ends as
        // soon as every byte has been sent.
        int times = length / Globals.maxRetries;
        if (length % Globals.maxRetries != 0)
            times = times + 1;
        int sendPos = 0;
        for (int i = 1; i <= times; i++) {
            String device = Build.MODEL;
            BleGuard.logInfo("当前设备：" + device);
            // The model is compared case-insensitively with the listed names. Those models wait
            // 500 ms before each chunk and every other model waits 50 ms. An interrupt is only
            // printed and the chunk is still sent.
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
            if (BleGuard.isReady() && sendData.length > 0) {
                BleGuard.logInfo("writeRXCharacteristic begin");
                final String rx_value = HexCodec.bytesToHex(sendData);
                // The null checks only set result; the result != 0 test below then returns it
                // without writing this chunk.
                if (BleState.gatt == null) {
                    BleGuard.logError("Running :: Do writeRXCharacteristic() stop:bleCommonVariable.mBluetoothGatt = null");
                    result = -1;
                } else if (BleState.gattService == null) {
                    BleGuard.logError("Running :: Do writeRXCharacteristic() BuleCommonConstants.mBluetoothGattService == null");
                    result = -2;
                } else {
                    // The characteristic lives in shared BleState, so the scan runs only while no
                    // call has stored one yet.
                    if (BleState.writeCharacteristic == null) {
                        BleGuard.logInfo("Runing ::Do restart get BuleCommonConstants.mWriteCharacteristic");
                        //开启指令通道
                        List<BluetoothGattCharacteristic> list = BleState.gattService.getCharacteristics();
                        int maxCount = list.size();
                        for (BluetoothGattCharacteristic writeCharacteristic : list) {
                            BleGuard.logInfo("writeCharacteristic:" + writeCharacteristic.getProperties() + "\t\twriteCharacteristic.getUuid() :" + writeCharacteristic.getUuid().toString());
                            if ((writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == BluetoothGattCharacteristic.PROPERTY_WRITE) {
                                BleState.writeCharacteristic = writeCharacteristic;
                                break;
                            }
                            // maxCount drops with each entry that is not writable, so -3 is
                            // returned only when the last entry is not writable either; two such
                            // entries go 2, 1, 0. An empty list skips the loop and leaves the
                            // field null, which the retry loop below reports as -4.
                            if (--maxCount == 0) {
                                BleGuard.logError("ERROR :: DO undisconsver writeCharacteristic! " + maxCount);
                                return -3;
                            }
                        }
                    }
                    // At most three attempts. A true from writeCharacteristic ends the loop with
                    // 0. Each false waits 100 ms, and after the third false (count 3 > 2) the
                    // result is -5.
                    for (int count = 0; ; ) {
                        if (BleState.writeCharacteristic == null) {
                            BleGuard.logError("Running :: Do writeRXCharacteristic() BuleCommonConstants.mWriteCharacteristic == null");
                            result = -4;
                            break;
                        }
                        // The value is set again before every attempt because the characteristic
                        // object is shared state.
                        BleState.writeCharacteristic.setValue(sendData);
                        boolean status = BleState.gatt.writeCharacteristic(BleState.writeCharacteristic);
                        count++;
                        BleGuard.logInfo("Do :: the result of submit data " + count + " times is:" + status);
                        if (status) {
                            BleGuard.logInfo("Do :: send :" + rx_value + "  is success!");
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
                            BleGuard.logError("Do :: send :" + rx_value + "  is fail!");
                            result = -5;
                            break;
                        }
                    }
                }
                // A failed chunk stops the transfer; chunks already written stay sent.
                if (result != 0) {
                    return result;
                }
            } else {
                // The chunk cannot be sent, so the message stops here with an error.
                BleGuard.logError("Error::Do getCheck() return false!");
                return -6;
            }
            // k counts the chunks sent and the next chunk starts at 20 * k. For example, 45 bytes
            // stop after k = 3 with sendPos 60.
            k++;
            sendPos = 20 * k;
            if (length - sendPos <= 0) {
                break;
            }
        }
        // Reached only when every chunk succeeded or the loop never ran, so the value is 0.
        return result;
    }

}
