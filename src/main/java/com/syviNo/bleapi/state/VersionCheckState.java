/*
 * Runs a version exchange after connecting. start4 waits 500 ms on a new thread and writes a fixed
 * frame, and replies pass through a FrameDecoder into the response callback. A 17-byte reply
 * starting with c6 carries a device id that is looked up in a VersionTable. A match sends two
 * frames built from that entry's firmwareKey. No match, or a c701 reply, moves the machine to
 * state 2 with the object start4 received. The fields are written in the decoder callback and read
 * on worker threads.
 */
package com.syviNo.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.syviNo.bleapi.ResultCallback;
import com.syviNo.bleapi.frame.FrameDecoder;
import com.syviNo.bleapi.frame.PacketListener;
import com.syviNo.bleapi.gatt.BleChecksum;
import com.syviNo.bleapi.gatt.BleGattClient;
import com.syviNo.bleapi.gatt.HexUtils;

public class VersionCheckState extends BaseBleCallback {
    /**
     * Hex text from the latest c6 reply, compared case-insensitively with table entries.
     */
    String deviceId = "";
    /**
     * Hex text of the matched entry's key. It must hold at least 32 characters, or the substrings
     * below throw.
     */
    String firmwareKey = "";
    VersionTable versionTable;
    /**
     * Whatever start4 received, handed unchanged to state 2 when the exchange ends.
     */
    Object session;

    public VersionCheckState(StateMachine context, BleGattClient dispatcher) {
        super(context, dispatcher);
    }

    @Override
    public void start4(Object data) {
        this.session = data;
        // A fresh VersionTable is built on every start4.
        versionTable = new VersionTable(new VersionFrameBuilder().build());
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // The write runs on its own thread after a 500 ms pause, so
                                    // start4 returns at once.
                                    Thread.sleep(500);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                dispatcher.write(
                                        HexUtils.hexToBytes("518001D606"), new ResultCallback());
                            }
                        })
                .start();
    }

    // 定义响应数据解析器
    private PacketListener responseDecoder =
            new FrameDecoder(
                    new PacketListener.Callback() {
                        @Override
                        public void onData(byte[] bytes) {
                            // A null result, which the decoder sends when assembly fails, is
                            // ignored.
                            if (bytes != null) {
                                String updateData = HexUtils.bytesToHex(bytes);
                                // 34 hex characters is 17 bytes, and characters 8 to 23 are bytes
                                // 4 to 11, the 16-character device id. startsWith is
                                // case-sensitive here, unlike the c701 check below.
                                if (updateData.startsWith("c6") && updateData.length() == 34) {
                                    deviceId = updateData.substring(8, 24);
                                    Boolean obuJion = false;
                                    // The loop does not stop at a match, so with duplicate ids the
                                    // last entry's key wins.
                                    for (int i = 0; i < versionTable.entries.size(); i++) {
                                        if (deviceId.equalsIgnoreCase(
                                                versionTable.entries.get(i).getDeviceId())) {

                                            firmwareKey = versionTable.entries.get(i).getFirmwareKey();

                                            obuJion = true;
                                        }
                                    }
                                    if (obuJion) {
                                        // Thread.start happens-before the new thread runs, so it
                                        // sees the firmwareKey just assigned.
                                        new Thread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The key is split at character 28: the first 28 hex
                                                                // characters (14 bytes) follow one prefix and the
                                                                // last 4 (2 bytes) follow another.
                                                                String firmwareData1 =
                                                                        "5f8002D7"
                                                                                + firmwareKey
                                                                                        .substring(
                                                                                                0,
                                                                                                28);
                                                                String firmwareData2 =
                                                                        "520002"
                                                                                + firmwareKey
                                                                                        .substring(
                                                                                                28,
                                                                                                32);
                                                                // Each frame is its hex text plus the XOR checksum
                                                                // of those bytes as hex, and the second frame is
                                                                // sent 100 ms after the first.
                                                                dispatcher.write(
                                                                        HexUtils.hexToBytes(
                                                                                firmwareData1
                                                                                        + BleChecksum
                                                                                                .xorChecksumHex(
                                                                                                        HexUtils
                                                                                                                .hexToBytes(
                                                                                                                        firmwareData1))),
                                                                        new ResultCallback());
                                                                try {
                                                                    Thread.sleep(100);
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                dispatcher.write(
                                                                        HexUtils.hexToBytes(
                                                                                firmwareData2
                                                                                        + BleChecksum
                                                                                                .xorChecksumHex(
                                                                                                        HexUtils
                                                                                                                .hexToBytes(
                                                                                                                        firmwareData2))),
                                                                        new ResultCallback());
                                                            }
                                                        })
                                                .start();
                                    } else {

                                        // An id not found in the table skips the key frames and
                                        // moves straight to state 2.
                                        context.switchTo(2, session);
                                    }
                                } else if (updateData.equalsIgnoreCase("c701")) {

                                    context.switchTo(2, session);
                                }
                            }
                        }
                    });

    @Override
    public void onCharacteristicChanged(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] value = characteristic.getValue();

        // Replaces the base decoder, so every notification in this state feeds the exchange rather
        // than the DataCallback.
        responseDecoder.onData(value);
    }

    @Override
    public String describe() {
        return "检测OBU版本";
    }
}
