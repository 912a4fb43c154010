/*
 * Sends one Session's payload as GATT writes and then waits for the device's notified reply.
 * start2 splits the payload and writes chunk 0, and each successful write acknowledgement writes
 * the next chunk. After the last chunk it reports onDone and arms the reply timer. A completed
 * reply cancels the timer, sets the context phase to 2 and goes to the session's DataCallback. A
 * failed write or a timeout ends the exchange through the CommandCallback.
 */
package com.dratetia.bleapi.transfer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.DataCallback;
import com.dratetia.bleapi.ble.GattClient;
import com.dratetia.bleapi.framing.ChunkAssembler;
import com.dratetia.bleapi.framing.Frame;
import com.dratetia.bleapi.framing.Splitter;
import com.dratetia.bleapi.framing.XorChunkSplitter;
import com.dratetia.bleapi.model.Session;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 以写特征值（带回复）的方式发送数据，设备以通知分包回复
 */
public class WriteState extends BleState {

    private Splitter splitter = new XorChunkSplitter();
    private List<byte[]> chunks;
    /**
     * Position of the chunk last written. It advances only on a write acknowledgement, so chunks
     * go out one at a time and in order.
     */
    private int index;
    private CommandCallback callback;
    private DataCallback listener;
    private TimerTask timeoutTask;
    private Timer timer = new Timer();

    private Frame replyHandler = new ChunkAssembler(new Frame.FrameListener() {
        @Override
        public void onMessage(byte[] result) {
            // A null result is ignored and leaves any pending timeout armed.
            if (result == null) {
                return;
            }
            cancelTimeout();
            context.setPhase(2);
            if (listener != null) {
                listener.onData(result);
            }
        }
    });

    public WriteState(BleContext context, GattClient gattWriter) {
        super(context, gattWriter);
    }

    @Override
    public void start2(Object object) {
        Session session = (Session) object;
        callback = session.getCallback();
        listener = session.getFrame();
        // chunks.get(0) below requires the splitter to return at least one chunk.
        chunks = splitter.split(session.getPayload());
        index = 0;
        gattWriter.write(chunks.get(index), callback);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (callback != null) {
                callback.onError(-2, "蓝牙状态异常");
            }
            context.setPhase(2);
            return;
        }
        // Example: with 3 chunks, the acks for chunks 0 and 1 write chunks 1 and 2. The ack for
        // chunk 2 raises index to 3 and falls through to the wait.
        if (++index < chunks.size()) {
            gattWriter.write(chunks.get(index), callback);
            return;
        }
        if (callback != null) {
            callback.onDone();
        }
        // 最后一包写完后等待回复 3 秒
        cancelTimeout();
        // Any earlier task is cancelled first, so only one timeout is pending. The task clears its
        // own reference before markError, so a later cancelTimeout finds nothing to cancel.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                timeoutTask = null;
                markError();
                if (callback != null) {
                    callback.onError(-2, "接收数据超时");
                }
            }
        };
        timer.schedule(timeoutTask, 3000);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        replyHandler.receive(characteristic.getValue());
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    @Override
    public String getName() {
        return "write发送";
    }
}
