/*
 * Sends a request's data as split packets, one write per completed write callback, then waits for
 * a decoded response frame with a timer-driven resend. start4 must run first: it splits the data,
 * resets progress and writes packet 0. onCharacteristicWrite then chains the remaining packets
 * and, after the last, schedules a TimeoutTask on the shared Timer. Notifications feed the
 * FrameDecoder listener, which either cancels the timeout and delivers the data or, on null,
 * triggers resend. When the retry budget is used up, failure is reported and the machine switches
 * to state 2.
 */
package com.syviNo.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.syviNo.bleapi.DataCallback;
import com.syviNo.bleapi.ResultCallback;
import com.syviNo.bleapi.model.Request;
import com.syviNo.bleapi.frame.ChunkedFrameSplitter;
import com.syviNo.bleapi.frame.FrameDecoder;
import com.syviNo.bleapi.frame.PacketListener;
import com.syviNo.bleapi.frame.PacketSplitter;
import com.syviNo.bleapi.gatt.BleGattClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 无ACK收发状态：发送完成后等待响应，超时则重发
 */
public class NoAckState extends BaseBleCallback {
    private PacketSplitter splitter = new ChunkedFrameSplitter();

    private List<byte[]> packets;

    private int index;

    private DataCallback dataCallback;

    private ResultCallback callback;

    private int retries = 3;

    private Timer timer = new Timer();

    private TimeoutTask timeoutTask;

    private boolean waiting = false;

    private int count;

    private long startTime;

    public NoAckState(StateMachine context, BleGattClient dispatcher) {
        super(context, dispatcher);
    }

    @Override
    public void start4(Object params) {
        //开始发送第一包
        Request request = (Request) params;
        this.dataCallback = ((Request) params).getDataCallback();
        this.callback = ((Request) params).getStatusCallback();
        packets = splitter.split(request.getData());
        index = 0;
        startTime = System.currentTimeMillis();
        waiting = true;
        // The retry budget comes from request.getLength(), replacing the initial 3 on every start.
        this.retries = request.getLength();
        dispatcher.write(packets.get(index), callback);
        // count is set after the first write is issued; it only feeds the response delay computed
        // after the last packet.
        this.count = request.getCount();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // index counts completed packets; e.g. with 3 packets the first success sets index 1,
            // writes packet 1 and reports progress (3, 1).
            index++;
            if (index < packets.size()) {
                dispatcher.write(packets.get(index), callback);
                if (callback != null) {      //总包数，发到第几包
                    callback.onProgress(packets.size(), index);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess();
                }
                //发送完成，等待响应
                waiting = false;
                // The wait is half the elapsed send time plus count, with a floor: 300 ms elapsed
                // and count 50 give 150 + 50 = 200 ms, while 100 ms and count 20 give 70, which is
                // below 100 and becomes 1001.
                long delay = ((System.currentTimeMillis() - startTime) / 2) + count;
                if (delay < 100) {
                    delay = 1001;
                }
                timeoutTask = new TimeoutTask();

                // The task runs on the Timer's own background thread, so resend executes there.
                timer.schedule(timeoutTask, delay);
            }
        } else {
            if (callback != null) {
                callback.onFailure(-2, "蓝牙状态异常");
            }
            // State 2 is entered after any write failure; a pending timeout is cancelled first.
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            context.switchTo(2);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Raw notification bytes go to the FrameDecoder, whose callback below treats a null frame
        // as a failed response.
        listener.onData(characteristic.getValue());
    }

    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            resend();
        }
    }

    //重发
    private void resend() {
        // Each timeout or null frame costs one retry; at zero the pending task is dropped, failure
        // is reported and the machine goes to state 2.
        if (retries <= 0) {
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            if (callback != null) {
                callback.onFailure(-2, "重发次数为0，设备响应超时");
            }
            context.switchTo(2);
        } else {
            retries--;
            // Restarting from packet 0 also resets the send clock, so the next response delay is
            // measured from this resend.
            index = 0;
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            startTime = System.currentTimeMillis();
            dispatcher.writeWithoutResponse(packets.get(index), callback);
        }
    }

    @Override
    public String describe() {
        return "无ACK收发";
    }

    private PacketListener listener = new FrameDecoder(new PacketListener.Callback() {
        @Override
        public void onData(byte[] data) {
            if (data == null) {
                resend();
            } else {
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                // waiting stays true from start4 until the last packet's write succeeds, so frames
                // arriving mid-send go to the machine's listener, while a frame after that ends
                // the exchange in state 2 and goes to the request's dataCallback.
                if (waiting) {
                    context.getListener().onData(data);
                } else {
                    context.switchTo(2);
                    dataCallback.onData(data);
                }
            }
        }
    });
}
