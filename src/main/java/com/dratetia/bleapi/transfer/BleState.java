/*
 * Base GATT callback and default strategy for every connection state, holding the BleContext and
 * the shared GattClient. Its connect and send refuse through the given callback, naming getName(),
 * so subclasses override only what their state supports. Notifications go to a ChunkAssembler
 * whose complete messages reach the context's DataCallback. A disconnect, whether reported or
 * requested, closes the GATT, resets the current strategy and tells the DisconnectCallback. Status
 * 0 and 1 count as not connected.
 */
package com.dratetia.bleapi.transfer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.ConnectCallback;
import com.dratetia.bleapi.DataCallback;
import com.dratetia.bleapi.ble.GattClient;
import com.dratetia.bleapi.ble.HexUtil;
import com.dratetia.bleapi.framing.ChunkAssembler;
import com.dratetia.bleapi.framing.CommandSplitter;
import com.dratetia.bleapi.framing.Frame;
import com.dratetia.bleapi.framing.FrameReassembler;
import com.dratetia.bleapi.framing.ReplyDecoder;

public class BleState extends BluetoothGattCallback implements BleStrategy {

    /**
     * Finished messages go to the context's DataCallback, skipped when none is set.
     */
    private Frame responseHandler = new FrameReassembler(95, 15, new Frame.FrameListener() {
        @Override
        public void onMessage(byte[] bytes) {
            DataCallback listener = context.getResponseHandler();
            if (listener != null) {
                listener.onData(bytes);
            }
        }
    });

    /**
     * ConnectingState.connect clears it again before a new link.
     */
    protected boolean closing = false;
    protected BleContext context;
    private CommandSplitter chunker = new CommandSplitter(15);

    protected GattClient gattWriter;

    /**
     * Completed ReplyDecoder replies go to the context's DataCallback; acknowledgements are
     * ignored.
     */
    private ReplyDecoder.ReplyListener fragmentHandler = new ReplyDecoder.ReplyListener() {
        @Override
        public void onComplete(byte[] data) {
            DataCallback listener = context.getResponseHandler();
            if (listener != null) {
                listener.onData(data);
            }
        }

        @Override
        public void onAck(byte[] mode) {

        }
    };
    private Frame sender;
    private Frame notifyHandler = new ChunkAssembler(new Frame.FrameListener() {
        @Override
        public void onMessage(byte[] bytes) {
            DataCallback listener = context.getResponseHandler();
            if (listener != null) {
                listener.onData(bytes);
            }
        }
    });


    public BleState(BleContext context, GattClient gattWriter) {
        this.context = context;
        this.gattWriter = gattWriter;
        // Built here because it needs the gattWriter argument; it shares chunker and
        // fragmentHandler.
        sender = new ReplyDecoder(15, fragmentHandler, gattWriter, chunker, null);
    }

    /**
     * Default refusal; session may be null and the result is always false.
     */
    @Override
    public boolean connect(BluetoothDevice device, ConnectCallback session) {
        if (session != null) {
            session.onConnectFailed("连接失败--状态不可用：" + getName());
        }
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // closing is set by disconnect() after it has torn the link down itself, so this skips a second
        // teardown.
        if (newState == BluetoothProfile.STATE_DISCONNECTED && !closing) {
            gatt.close();
            // 销毁当前状态的业务回调
            context.getStrategy().reset();
            // setStatus moves to state 1 without running its start2, unlike setPhase in
            // disconnect().
            context.setStatus(1);
            context.getSession().onDisconnected();
        }
    }

    /**
     * Default refusal with code -1; the listener is not used.
     */
    @Override
    public boolean send(byte[] param, int index, CommandCallback session, DataCallback listener) {
        String.format("mode: %d, state: %d, data: %s", index, context.getStatus(), HexUtil.bytesToHex(param));
        if (session != null) {
            session.onError(-1, "发送数据失败--状态不可用：" + getName());
        }
        return false;
    }

    /**
     * Acts only from a status other than 0 or 1 and then returns true; setPhase(1) runs
     * ConnectingState.start2, which clears its connecting flag.
     */
    @Override
    public boolean disconnect() {
        int status = context.getStatus();
        if (status != 0 && status != 1) {
            closing = true;
            gattWriter.getGatt().close();
            context.getStrategy().reset();
            context.setPhase(1);
            context.getSession().onDisconnected();
            return true;
        }
        return false;
    }


    @Override
    public void onDataArrived() {
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        notifyHandler.receive(characteristic.getValue());
    }

    /**
     * 错误标记
     */
    public void markError() {
        // Only from a connected status; setPhase(2) runs state 2's start2 with a null object.
        if (context.getStatus() != 0 && context.getStatus() != 1) {
            context.setPhase(2);
        }
    }


    /**
     * Called by the context on each switch into this state; the default does nothing.
     */
    @Override
    public void start2(Object object) {

    }


    @Override
    public String getName() {
        return "未知状态";
    }


}
