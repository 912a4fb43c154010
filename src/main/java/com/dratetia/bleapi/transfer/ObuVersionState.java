/*
 * State 7: start2 keeps its object, builds a RecordParser from DefaultInfo's description and, on a
 * new thread after 500 ms, writes a fixed query. Each complete notification reply is hex-encoded.
 * A 34-character reply starting with c6 yields an id that is matched against RecordParser.records,
 * and a match sends two commands built from that record's token. With no match, or on a reply
 * equal to c701, the kept object is passed on to state 2 through postEvent.
 */
package com.dratetia.bleapi.transfer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.ble.GattClient;
import com.dratetia.bleapi.ble.HexUtil;
import com.dratetia.bleapi.ble.Checksum;
import com.dratetia.bleapi.framing.ChunkAssembler;
import com.dratetia.bleapi.framing.Frame;

public class ObuVersionState extends BleState {
    private Frame responseHandler2 = new ChunkAssembler(new Frame.FrameListener() {
        @Override
        public void onMessage(byte[] dangerCar) {
            if (dangerCar != null) {
                String result = HexUtil.bytesToHex(dangerCar);
                // 0x22 is 34 hex characters, or 17 bytes; characters 8 to 23 (bytes 4 to 11) form
                // the id.
                if (result.startsWith("c6") && result.length() == 0x22) {
                    obuId = result.substring(8, 24);
                    boolean found = false;
                    // The loop does not stop at a match, so the last matching record supplies the
                    // token.
                    for (int i = 0; i < RecordParser.records.size(); i++) {
                        if (obuId.equalsIgnoreCase(RecordParser.records.get(i).getSerial())) {
                            found = true;
                            obuVersionCode = RecordParser.records.get(i).getToken();
                        }
                    }



                    // This branch does not leave the state; only a later c701 reply does.
                    if (found) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The token needs at least 32 characters: characters 0-27 go into
                                // the first command and 28-31 into the second, and each command
                                // gets its XOR checksum appended as hex.
                                String command1 = "5f8002D7" + obuVersionCode.substring(0, 28);
                                String command2 = "520002" + obuVersionCode.substring(28, 32);
                                gattWriter.write(HexUtil.hexToBytes(command1 + Checksum.xorHex(HexUtil.hexToBytes(command1))), new CommandCallback());
                                try {
                                    // Waits 100 ms between the two writes on this background
                                    // thread.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                gattWriter.write(HexUtil.hexToBytes(command2 + Checksum.xorHex(HexUtil.hexToBytes(command2))), new CommandCallback());


                            }
                        }).start();

                    } else {
                        context.postEvent(2, param);
                    }
                } else if (result.equalsIgnoreCase("c701")) {
                    context.postEvent(2, param);
                }
            }

        }

    });
    /**
     * Object from start2, handed on unchanged to state 2.
     */
    Object param;

    private String obuVersionCode = "";
    private String obuId = "";

    RecordParser frameBuilder;

    public ObuVersionState(BleContext context, GattClient gattWriter) {
        super(context, gattWriter);

    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        responseHandler2.receive(characteristic.getValue());
    }

    @Override
    public void start2(Object object) {
        this.param = object;
        DefaultInfo defaultConfig = new DefaultInfo();
        frameBuilder = new RecordParser(defaultConfig.getDescription());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gattWriter.write(HexUtil.hexToBytes("518001D606"), new CommandCallback());
            }
        }).start();

    }


    @Override
    public String getName() {
        return "检测OBU版本";
    }

}
