/*
 * Sends a Session payload as chunks from a FrameSplitter built with 0x5F and 20, one write per
 * write callback, then waits up to 3 seconds for a reply. Notifications are reassembled by a
 * FrameReassembler. The first complete reply cancels the wait, switches the context to state 2 and
 * passes the bytes to the session's DataCallback. If the timer fires first, failure entries go to
 * the shared MessageQueue, the state is marked as errored and the session's CommandCallback gets
 * code -2.
 */
package com.dratetia.bleapi.transfer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.DataCallback;
import com.dratetia.bleapi.MessageQueue;
import com.dratetia.bleapi.ble.GattClient;
import com.dratetia.bleapi.ble.HexUtil;
import com.dratetia.bleapi.framing.Frame;
import com.dratetia.bleapi.framing.FrameReassembler;
import com.dratetia.bleapi.framing.FrameSplitter;
import com.dratetia.bleapi.framing.Splitter;
import com.dratetia.bleapi.model.ServiceStatus;
import com.dratetia.bleapi.model.Session;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 以指示的方式发送数据
 */
public class IndicationState extends BleState {

    /**
     * 接收数据的超时任务，3秒后触发
     */
    private TimerTask timeoutTask = null;

    public IndicationState(BleContext context, GattClient gattWriter) {
        super(context, gattWriter);
    }


    @Override
    public String getName() {
        return "indication发送";
    }


    /**
     * Index of the chunk most recently written; start2 resets it to 0.
     */
    private int index = 0;
    private DataCallback listener;
    private CommandCallback callback;
    private Splitter splitter = new FrameSplitter(0x5F, 20);
    /**
     * Null results are ignored and leave the timeout running.
     */
    private Frame ackHandler = new FrameReassembler(0x5F, 20, new Frame.FrameListener() {
        @Override
        public void onMessage(byte[] result) {
            if (result != null) {
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                // The context is already in state 2 when the listener runs.
                context.setPhase(2);
                HexUtil.bytesToHex(result);
                //回调事件
                if (listener != null) {
                    listener.onData(result);
                }
            }
        }
    });
    private List<byte[]> chunks = null;
    /**
     * One timer thread per instance; ReceiveTimeoutTask runs on it.
     */
    private Timer timer = new Timer();

    /**
     * object must be a Session whose payload splits into at least one chunk. Only the first chunk
     * is written here; the rest go one per write callback.
     */
    @Override
    public void start2(Object object) {
        // Throws ClassCastException unless object is a Session; the session's frame becomes the
        // reply listener.
        Session session = (Session) object;
        callback = session.getCallback();
        listener = session.getFrame();
        index = 0;
        chunks = splitter.split(session.getPayload());
        gattWriter.write(chunks.get(index), callback);

    }


    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.e("read", "onCharacteristicRead   " + HexUtil.bytesToHex(characteristic.getValue()));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // Pre-increment, with the write status not checked: for 3 chunks, start2 writes chunk 0,
        // the next two callbacks write chunks 1 and 2, and the third callback finds index 3, so
        // the reply timer is armed.
        if ((index = index + 1) < chunks.size()) {
            gattWriter.write(chunks.get(index), callback);
        } else {
            // Keeps at most one timeout pending.
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
            timeoutTask = new ReceiveTimeoutTask();
            timer.schedule(timeoutTask, 3000);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        ackHandler.receive(characteristic.getValue());
    }

    /**
     * 超时任务
     */
    private class ReceiveTimeoutTask extends TimerTask {
        @Override
        public void run() {
            MessageQueue.getInstance().commands.offer(ServiceStatus.failure("接收数据超时"));
            MessageQueue.getInstance().commands.offer(ServiceStatus.failure("接收数据超时"));
            MessageQueue.getInstance().commands.offer(ServiceStatus.failure("接收数据超时"));
            // markError and onError run on the timer thread; onError only when a CommandCallback
            // was given.
            markError();
            if (callback != null) {
                callback.onError(-2, "接收数据超时");
            }
            if (timeoutTask != null) {
                // Cleared so a later reply finds no task to cancel.
                timeoutTask.cancel();
                timeoutTask = null;
            }
        }
    }


}
