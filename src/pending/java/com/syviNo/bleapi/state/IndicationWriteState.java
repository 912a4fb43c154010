/*
 * Sends a request's payload as a series of BLE writes and then waits for a reply that arrives by
 * indication. start4 splits the payload and writes the first chunk, and each onCharacteristicWrite
 * sends the next chunk until none remain. After the last chunk it starts a timeout. Incoming
 * characteristic changes go to a frame assembler. A complete frame cancels the timeout, switches
 * the state machine and is handed to the request's data callback. If no frame arrives in time, the
 * timeout task records a failure status, calls reconnectIfNeeded and reports failure through the
 * status callback.
 */
package com.syviNo.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.syviNo.bleapi.BleApi;
import com.syviNo.bleapi.DataCallback;
import com.syviNo.bleapi.ResultCallback;
import com.syviNo.bleapi.frame.FrameAssembler;
import com.syviNo.bleapi.frame.MtuSplitter;
import com.syviNo.bleapi.frame.PacketListener;
import com.syviNo.bleapi.frame.PacketSplitter;
import com.syviNo.bleapi.gatt.BleGattClient;
import com.syviNo.bleapi.gatt.HexUtils;
import com.syviNo.bleapi.model.Request;
import com.syviNo.bleapi.model.ServiceStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IndicationWriteState extends BaseBleCallback {
    private PacketSplitter splitter = new MtuSplitter(95, 20);
    /**
     * The callback below runs on the thread that delivers onCharacteristicChanged, and it is the
     * only place where a reply ends the wait.
     */
    private PacketListener indicationParser =
            new FrameAssembler(
                    95,
                    20,
                    new PacketListener.Callback() {
                        @Override
                        public void onData(byte[] data) {
                            // A null frame is ignored, so any running timeout keeps going.
                            if (data != null) {
                                // The timeout is cancelled before anything else, so it cannot
                                // report a failure after a reply has already arrived.
                                if (timeoutTask != null) {
                                    timeoutTask.cancel();
                                    timeoutTask = null;
                                }
                                context.switchTo(2);

                                HexUtils.bytesToHex(data);
                                if (resultListener != null) {
                                    resultListener.onData(data);
                                }
                            }
                        }
                    });
    private ResultCallback callback;
    private DataCallback resultListener;
    /**
     * Holds the index of the chunk whose write acknowledgement is awaited; start4 resets it for
     * each request.
     */
    private int chunkIndex = 0;

    public IndicationWriteState(StateMachine context, BleGattClient dispatcher) {
        super(context, dispatcher);
    }

    private List<byte[]> chunks = null;
    private TimerTask timeoutTask = null;
    /**
     * The timeout task runs on this timer's thread, so timeoutTask and callback are read from both
     * this thread and the GATT callback thread.
     */
    private Timer timer = new Timer();

    @Override
    public void start4(Object data) {
        // The cast assumes data is a Request; any other object throws ClassCastException.
        Request request = (Request) data;
        callback = request.getStatusCallback();
        resultListener = request.getDataCallback();
        chunkIndex = 0;
        chunks = splitter.split(request.getData());
        // Only the first chunk is written here; the remaining chunks are sent one per write
        // acknowledgement.
        dispatcher.write(chunks.get(chunkIndex), callback);
    }

    @Override
    public void onCharacteristicRead(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        Log.e("read", "onCharacteristicRead   " + HexUtils.bytesToHex(characteristic.getValue()));
    }

    @Override
    public void onCharacteristicWrite(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // The index advances on every write callback, whatever its status. With three chunks,
        // start4 writes chunk 0, the first two callbacks write chunks 1 and 2, and the third
        // callback reaches 3, which equals the size, so it arms the timeout.
        chunkIndex++;
        if (chunkIndex < chunks.size()) {
            dispatcher.write(chunks.get(chunkIndex), callback);
        } else {

            // 取消已有的超时任务
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
            // 创建新的超时任务，设置3秒超时
            timeoutTask = new IndicationTimeoutTask();
            timer.schedule(timeoutTask, 3000);
        }
    }

    // Indication写数据的超时任务
    private class IndicationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // The failure is stored on the shared BleApi instance, so it can still be read after
            // this state has finished.
            BleApi.getInstance().lastStatus = ServiceStatus.create("接收数据超时");

            reconnectIfNeeded();
            if (callback != null) {
                callback.onFailure(-2, "接收数据超时");
            }
            // Setting the field to null lets a late reply skip cancelling a task that has already
            // run.
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        }
    }

    @Override
    public void onCharacteristicChanged(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // Each changed value is one packet for the assembler, and a completed frame is handled in
        // the callback above.
        indicationParser.onData(value);
    }

    @Override
    public String describe() {
        return "indication发送";
    }
}
