/*
 * Default behaviour shared by the states of the Bluetooth state machine, each of which is both a
 * BluetoothGattCallback and a BleState. Notifications arriving through onCharacteristicChanged
 * pass to a FrameDecoder, and complete messages reach the machine's DataCallback when one is set.
 * A disconnect while connected is false closes the GATT, resets the current state and falls back
 * to index 1. Subclasses override the callbacks and start4 they need.
 */
package com.syviNo.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.syviNo.bleapi.DataCallback;
import com.syviNo.bleapi.frame.FrameAssembler;
import com.syviNo.bleapi.frame.FrameDecoder;
import com.syviNo.bleapi.frame.FrameReassembler;
import com.syviNo.bleapi.frame.PacketEncoder;
import com.syviNo.bleapi.frame.PacketListener;
import com.syviNo.bleapi.gatt.BleGattClient;

public class BaseBleCallback extends BluetoothGattCallback implements BleState {
    protected StateMachine context;
    protected BleGattClient dispatcher;

    /**
     * Field initializers run before this body, so reassemblerListener already exists when the
     * FrameReassembler is built. That reassembler gets a null ResultCallback, so its timeout
     * reports nothing.
     */
    public BaseBleCallback(StateMachine context, BleGattClient dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.frameBuilder = new PacketEncoder(15);
        this.reassembler =
                new FrameReassembler(15, reassemblerListener, dispatcher, frameBuilder, null);
    }

    private PacketListener frameParser =
            new FrameAssembler(
                    95,
                    15,
                    new PacketListener.Callback() {
                        @Override
                        public void onData(byte[] scmData) {
                            // The listener is looked up at each delivery, so a callback set on the
                            // machine later still receives data.
                            DataCallback listener = context.getListener();
                            if (listener != null) {

                                listener.onData(scmData);
                            }
                        }
                    });

    private PacketEncoder frameBuilder;
    private PacketListener decoder =
            new FrameDecoder(
                    new PacketListener.Callback() {
                        @Override
                        public void onData(byte[] scmData) {
                            DataCallback listener = context.getListener();
                            if (listener != null) {

                                listener.onData(scmData);
                            }
                        }
                    });
    private PacketListener reassembler;

    private FrameReassembler.ReassemblerListener reassemblerListener =
            new FrameReassembler.ReassemblerListener() {
                @Override
                public void onMessage(byte[] scmData) {
                    DataCallback listener = context.getListener();
                    if (listener != null) {

                        listener.onData(scmData);
                    }
                }

                @Override
                public void onAck(byte[] scmData) {}
            };

    protected boolean connected = false;

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Acts only when connected is false. setState moves to index 1 without calling its start4,
        // and then the connection's onFinish runs.
        if (newState == BluetoothProfile.STATE_DISCONNECTED && !connected) {
            gatt.close();
            context.getState().reset();
            context.setState(1);
            context.getConnection().onFinish();
        }
    }

    @Override
    public void onCharacteristicWrite(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // 逻辑由子类覆盖
    }

    @Override
    public void onCharacteristicChanged(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();

        // A null value, or a frame failing the checksum, is dropped by the decoder.
        decoder.onData(value);
    }

    public void reconnectIfNeeded() {
        // 蓝牙未关闭且不处于未连接状态时，切换到状态2
        if (context.getStateIndex() != 0 && context.getStateIndex() != 1) {
            // switchTo passes null data to state 2's start4.
            context.switchTo(2);
        }
    }

    @Override
    public void start4(Object data) {}

    @Override
    public String describe() {

        return "未知状态";
    }

    @Override
    public void reset() {}
}
