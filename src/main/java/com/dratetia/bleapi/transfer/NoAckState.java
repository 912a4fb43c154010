/*
 * Sends a Session payload split by XorChunkSplitter, writing the next chunk on each successful
 * write callback and reporting progress, then calls onDone and schedules a ResendTask. A reply
 * from the notification ChunkAssembler cancels that task. A missing reply or a null result calls
 * retry(), which restarts from chunk 0 until the session's retry budget runs out, then reports -2
 * and returns to state 2. A failed write also reports -2 and returns to state 2.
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
 * 不需要确认复的发送数据
 */
public class NoAckState extends BleState {


    private Splitter splitter = new XorChunkSplitter();
    private Frame ackHandler = new ChunkAssembler(new Frame.FrameListener() {
        @Override
        public void onMessage(byte[] result) {
            // A null result counts the same as a timeout.
            if (result == null) {
                retry();
            } else {
                if (NoAckState.this.timeoutTask != null) {
                    NoAckState.this.timeoutTask.cancel();
                    NoAckState.this.timeoutTask = null;
                }
                // While chunks are still being written, replies go to the context's DataCallback
                // and the state does not change.
                if (inProgress) {
                    DataCallback handler = context.getResponseHandler();
                    if (handler != null) {
                        handler.onData(result);
                    }
                    return;
                }
                context.setPhase(2);
                //回调事件
                if (listener != null) {
                    listener.onData(result);
                }
            }
        }
    });

    /**
     * start2 replaces it with session.getLength(); each retry spends one.
     */
    private int retryCount = 3;
    private int chunkIndex;
    private List<byte[]> chunks;
    private CommandCallback callback;
    private DataCallback listener;

    /**
     * 当前状态的超时任务，超时后进行重发
     */
    private ResendTask timeoutTask;
    private Timer timer;
    private long startTime;
    /**
     * Added to the resend delay; start2 takes it from session.getIndex().
     */
    private int extraDelay;
    /**
     * True from start2 until the last chunk's write completes or a write fails.
     */
    private boolean inProgress = false;

    @Override
    public String getName() {
        return "无ACK收发";
    }

    public NoAckState(BleContext context, GattClient gattWriter) {
        super(context, gattWriter);
        timer = new Timer();
    }

    /**
     * object must be a Session whose payload yields at least one chunk; only chunk 0 is written
     * here.
     */
    @Override
    public void start2(Object object) {
        Session session = (Session) object;
        listener = session.getFrame();
        callback = session.getCallback();
        chunks = splitter.split(session.getPayload());
        chunkIndex = 0;
        startTime = System.currentTimeMillis();
        inProgress = true;
        retryCount = session.getLength();
        gattWriter.write(chunks.get(chunkIndex), callback);
        extraDelay = session.getIndex();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            chunkIndex = chunkIndex + 1;
            if (chunkIndex < chunks.size()) {
                gattWriter.write(chunks.get(chunkIndex), callback);

                if (callback != null) {
                    callback.onProgress(chunks.size(), chunkIndex);
                }
            } else {
                if (callback != null) {
                    callback.onDone();
                }
                inProgress = false;
                // The delay is half the send time plus extraDelay, raised to 1001 ms when under
                // 100: 400 ms elapsed with extraDelay 50 gives 250 ms, while 60 ms with 0 gives 30
                // and so becomes 1001.
                long totalTime = System.currentTimeMillis() - startTime;
                totalTime /= 2;
                totalTime += extraDelay;
                if (totalTime < 100) {
                    totalTime = 1001;
                }
                timeoutTask = new ResendTask();
                timer.schedule(timeoutTask, totalTime);
            }
        } else {
            if (callback != null) {
                callback.onError(-2, "蓝牙状态异常");
            }
            // Cancels any pending reply wait and returns to state 2.
            inProgress = false;
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            context.setPhase(2);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        ackHandler.receive(characteristic.getValue());
    }

    /**
     * Runs on the instance's Timer thread, so retry() can run there as well as on the GATT
     * callback thread.
     */
    public class ResendTask extends TimerTask {
        private ResendTask() {
        }

        @Override
        public void run() {
            retry();
        }
    }

    /**
     * 重试重发数据操作
     */
    private void retry() {
        // With a budget of 3, three timeouts each resend, and the fourth ends here with -2.
        if (retryCount <= 0) {
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            if (callback != null) {
                callback.onError(-2, "重发次数为0，设备响应超时");
            }
            context.setPhase(2);
            return;
        }

        retryCount = retryCount - 1;
        // Back to chunk 0, so later successful write callbacks move through the chunks again,
        // ending with onDone and a new ResendTask.
        chunkIndex = 0;
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        // Restarts the clock used for the next delay.
        startTime = System.currentTimeMillis();
        gattWriter.writeNoResponse(chunks.get(chunkIndex), callback);
    }
}
