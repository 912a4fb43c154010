/*
 * Low-level BLE sending. writeData splits a buffer into 20-byte chunks and writes each one to the
 * GATT write characteristic, checking isReady before every chunk. encodeFrame turns a count
 * followed by length-prefixed groups into numbered groups. Everything checked or cached lives in
 * BleState static fields. getPayloadLimit, getPayloadOffset and isDisabled read BleState.bleDevice
 * and fall back to defaults when it is null or reports zero. writeData blocks the calling thread
 * with sleeps between chunks and between retries.
 */
package com.aldaria.gd.hcb.etcble.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.aldaria.gd.hcb.etcble.b.BleConfig;
import com.aldaria.gd.hcb.etcble.b.BleState;
import com.aldaria.gd.hcb.etcble.e.HexUtils;

import java.util.Iterator;
import java.util.List;

/**BLE底层传输，蓝牙打包等**/
public class BleTransport {

    /** BLE是否就绪可发送数据 ,BLE是否准备, 不准备就不能发送数据
     *
    */
    public static boolean isReady() {
        // Sending is refused until connectState has moved off its default of 21. The gatt is checked
        // separately in writeData.
        boolean ready = BleState.connectState != 21
                && BleState.bleService != null
                && BleState.device != null
                && BleState.adapter != null;
        return ready;
    }

    /**
     * BLE每次发送的报文的有效长度，未设置时为255
     *
     */
    public static int getPayloadLimit() {
        // 255 is kept when there is no device record or it reports a limit of 0.
        int limit = 255;
        if (BleState.bleDevice != null && BleState.bleDevice.getLargePackLength() != 0) {
            limit = BleState.bleDevice.getLargePackLength();
        }

        return limit;
    }

    public static int getPayloadOffset() {
        // 0 is kept unless the device record reports a nonzero packet offset.
        int payloadOffset = 0;
        if (BleState.bleDevice != null && BleState.bleDevice.getPackOffset() != 0) {
            payloadOffset = BleState.bleDevice.getPackOffset();
        }

        return payloadOffset;
    }

    public static boolean isDisabled() {
        // Counts as disabled unless a device record exists and its enable flag is nonzero.
        boolean disabled = true;
        if (BleState.bleDevice != null && BleState.bleDevice.getEnableFlag() != 0) {
            disabled = false;
        }

        return disabled;
    }

    /** 写数据到蓝牙通道，按20字节分包发送
     *
     * @param data 将要发送的数据
     * @param length 发送数据的真实长度
     * @return 0：写入成功
     *          负数：写入失败的错误码
     */
    public static int writeData(byte[] data, int length) {
        // Copies only the first length bytes, so data must hold at least length bytes or arraycopy
        // throws.
        byte[] source = new byte[length];
        System.arraycopy(data, 0, source, 0, length);
        int maxPackets = BleConfig.maxPackets;                                //最大包数 20
        // Ceiling division: length 45 gives 2 full chunks and remainder 5, so 3 chunks of 20, 20
        // and 5 bytes.
        int packetCount = length / 20;                                        //包数
        int remainder = length % 20;
        if (remainder != 0) {
            ++packetCount;
        }

        int packetIndex = 1;                       //包序
        int offset = 0;
        int packLength = 20;

        while (packetIndex <= packetCount) {
            // The model is checked again for every chunk. The listed models wait 500 ms before
            // each chunk; all others wait 50 ms.
            String model = Build.MODEL;
            // 以下机型使用较长的分包间隔
            boolean slowDevice = model.toLowerCase().equalsIgnoreCase("GT-N7100") || model.toLowerCase().equalsIgnoreCase("GT-N7102") || model.toLowerCase().equalsIgnoreCase("GT-N7108") || model.toLowerCase().equalsIgnoreCase("GT-N7105") || model.toLowerCase().equalsIgnoreCase("GT-N719");
            if (slowDevice) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Shortens the last chunk: for length 45 at offset 40, packLength becomes 5.
            if (length < packLength + offset) {
                packLength = length - offset;
            }
            byte[] pack = new byte[packLength];
            System.arraycopy(source, offset, pack, 0, packLength);

            // When the link is not ready, the send stops here with -6.
            if (isReady() && packLength > 0) {
                HexUtils.toHexString(pack);
                // -1 remains only when gatt is null, because every other branch sets its own code.
                int errorCode = -1;

                send:
                if (BleState.gatt != null) {
                    if (BleState.gattService != null) {
                        if (BleState.writeCharacteristic == null) {
                            List<BluetoothGattCharacteristic> characteristics = BleState.gattService.getCharacteristics();
                            // Counts down once per characteristic without the write property;
                            // reaching zero means none was writable, giving -3.
                            int remaining = characteristics.size();
                            Iterator<BluetoothGattCharacteristic> iterator = characteristics.iterator();

                            while (iterator.hasNext()) {
                                BluetoothGattCharacteristic characteristic = iterator.next();
                                characteristic.getProperties();
                                characteristic.getUuid().toString();
                                // 查找具有写属性(PROPERTY_WRITE)的特征值
                                if ((characteristic.getProperties() & 8) == 8) {
                                    BleState.writeCharacteristic = characteristic;
                                    break;
                                }

                                --remaining;
                                if (remaining == 0) {
                                    errorCode = -3;
                                    break send;
                                }
                            }
                        }

                        // 最多尝试写入3次
                        int attempts = 0;
                        // At most three writes are tried: attempts goes 1, 2, 3, each failure is
                        // followed by a 100 ms pause, and after the third failure the code becomes
                        // -5.
                        do {
                            if (BleState.writeCharacteristic == null) {
                                errorCode = -4;
                                break send;
                            }
                            BleState.writeCharacteristic.setValue(pack);
                            // On Android a true result means the write was started, not that the
                            // peer received it.
                            boolean written = BleState.gatt.writeCharacteristic(BleState.writeCharacteristic);
                            ++attempts;
                            if (written) {
                                errorCode = 0;
                                break send;
                            }

                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (attempts <= 2);
                        errorCode = -5;
                    } else {
                        errorCode = -2;
                    }
                }

                // Any nonzero code stops the whole send; chunks written before it stay sent.
                if (errorCode != 0) {
                    return errorCode;
                }
            } else {
                return -6;
            }

            ++packetIndex;
            offset += packLength;
            // Stops once every byte has been used, which also ends the loop when length is an
            // exact multiple of 20.
            if (length - offset <= 0) {
                break;
            }
        }

        // Also reached when length is 0, where the loop never runs and nothing is written.
        return 0;
    }

    public static void logMessage(String message) {
    }

    /**
     * 组帧：输入为 组数 + 各组(长度 + 数据)，输出为各组(序号 + 长度 + 数据)
     */
    public static byte[] encodeFrame(byte[] data, int length) {
        // The output equals the input minus the count byte plus one index byte per group, so
        // length + 10 covers up to ten groups.
        byte[] frame = new byte[length + 10];
        // Holds at most ten groups of up to 255 bytes each, since each length byte is read
        // unsigned.
        byte[] groupLengths = new byte[10];
        byte[][] groups = new byte[10][256];
        // The count is taken from the first byte, while parsing runs until position reaches
        // length, so the two must describe the same number of groups.
        byte groupCount = data[0];
        int position = 1;
        int group = 0;

        // With input 02 02 AA BB 01 CC and length 6, group 0 is AA BB and group 1 is CC, and the
        // output is 01 02 AA BB 02 01 CC.
        while (position < length) {
            int groupLength = data[position] & 0xFF;
            ++position;
            groupLengths[group] = (byte) groupLength;
            for (int index = 0; index < groupLength; ++index) {
                groups[group][index] = data[position];
                ++position;
            }
            ++group;
        }

        int out = 0;

        for (int current = 0; current < groupCount; ++current) {
            frame[out] = (byte)(current + 1);
            ++out;
            frame[out] = groupLengths[current];
            ++out;

            // The stored length is masked back to unsigned, so a byte 0xC8 copies 200 bytes.
            for (int index = 0; index < (groupLengths[current] & 0xFF); ++index) {
                frame[out] = groups[current][index];
                ++out;
            }
        }

        // Trims the oversized working buffer to the bytes actually written.
        byte[] result = new byte[out];
        System.arraycopy(frame, 0, result, 0, out);
        HexUtils.toHexString(result);

        return result;
    }
}
