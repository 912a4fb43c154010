/*
 * Sends a request's data as encoded packets with write-without-response and steers retransmission
 * from the peer's ack frames, then switches to receiving the reply. start4 resets progress and
 * writes packet 0 in phase 0; each successful write callback advances to the next packet while the
 * phase allows it. Notifications pass through a FrameReassembler, which delivers ack frames to
 * onAck (advance, retransmit or start receiving) and full messages to onMessage. A last-frame
 * resend task and a receive timeout share one Timer; a message in phase 3 cancels them, switches
 * the machine to state 2 and hands the data to dataCallback.
 */
package com.syviNo.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.syviNo.bleapi.DataCallback;
import com.syviNo.bleapi.ResultCallback;
import com.syviNo.bleapi.frame.FrameReassembler;
import com.syviNo.bleapi.frame.PacketEncoder;
import com.syviNo.bleapi.gatt.BleGattClient;
import com.syviNo.bleapi.gatt.HexUtils;
import com.syviNo.bleapi.model.Request;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//主动ACK
public class NotifyWriteState extends BaseBleCallback {

    /**
     * The same encoder splits outgoing data and is passed to the reassembler.
     */
    private PacketEncoder encoder = new PacketEncoder(15);

    private List<byte[]> packets = null;

    private int index = 0;

    private int phase = -1;     //0 发送过程（第一帧，中间数据帧），1 等待最后一帧，2 声明接收帧，3 接收过程，4:发送NAK


    private int sendCount = 0;

    private Timer timer = new Timer();

    private TimerTask ackTask = null;

    private int ackDelay = 200;

    private int maxRetries = 3;

    private TimerTask lastFrameTask = null;

    private int lastFrameDelay = 200;

    private int lastFrameRetries = 3;

    private ResultCallback callback;

    private DataCallback dataCallback;

    private int writeDelay = 20;

    private TimerTask receiveTimeoutTask = null;

    private int receiveTimeout = 10000;

    public NotifyWriteState(StateMachine machine, BleGattClient dispatcher) {
        super(machine, dispatcher);
    }

    @Override
    public void start4(Object params) {
        this.callback = ((Request) params).getStatusCallback();
        this.dataCallback = ((Request) params).getDataCallback();
        packets = encoder.split(((Request) params).getData());
        index = 0;
        phase = 0;
        sendCount = 0;
        // Packet 0 is written directly, without writeChunk's delay and retry loop.
        dispatcher.writeWithoutResponse(packets.get(index), ((Request) params).getStatusCallback());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // sendCount counts phase-0 advances since an index ack last reset it; past 60, each
            // further successful write callback reports a send-timeout failure.
            if (sendCount > 60) {
                if(callback != null){
                    callback.onFailure(-2,"发送超时");
                }
            }
            // Runs while the current packet is not the last: phase 0 advances and writes the next
            // packet, phase 2 rewrites the current one and moves to phase 4, and other phases
            // write nothing but still report progress.
            if (index + 1 < packets.size()) {
                if (index != packets.size() - 1) {
                    if (phase == 0) {
                        index++;
                        sendCount++;
                        writeChunk(packets.get(index));
                    } else if (phase == 2) {
                        writeChunk(packets.get(index));
                        phase = 4;
                    }

                    if (callback != null) {      //总包数，发到第几包
                        callback.onProgress(packets.size(), index);
                    }
                } else {
                    awaitLastAck();
                }
            } else {
                // The last packet's write has completed here; in phase 1 a new LastFrameTask
                // replaces any pending one and fires after lastFrameDelay (200 ms).
                if (phase == 1) {
                    if (lastFrameTask != null) {
                        lastFrameTask.cancel();
                    }
                    lastFrameTask = new LastFrameTask();
                    timer.schedule(lastFrameTask, lastFrameDelay);
                }

            }
        } else {
            if (callback != null) {
                callback.onFailure(-3, "蓝牙状态异常");
            }
        }
    }

    private void awaitLastAck() {
        phase = 1;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        reassembler.onData(value);
    }

    /**
     * Blocks the calling thread for writeDelay (20 ms) before each write; if the write returns
     * false, up to three further attempts 10 ms apart write packets.get(index), stopping at the
     * first that returns true.
     */
    private void writeChunk(byte[] chunk) {
        try {
            Thread.sleep(writeDelay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!dispatcher.writeWithoutResponse(chunk, callback)) {
            Log.e("error", "发送失败：写特征值返回false");
            for (int i = 3; i > 0; i--) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (dispatcher.writeWithoutResponse(packets.get(index), callback)) {
                    break;
                }
            }
        }
    }

    private FrameReassembler.ReassemblerListener listener = new FrameReassembler.ReassemblerListener() {
        @Override
        public void onMessage(byte[] data) {
            // Outside phase 3 a message goes to the machine's listener when one is set; in phase 3
            // it completes the exchange: state 2, all pending tasks cancelled, data to
            // dataCallback.
            if (phase != 3) {
                if (context.getListener() != null) {
                    context.getListener().onData(data);
                }
            } else {
                HexUtils.bytesToHex(data);
                context.switchTo(2);
                if (ackTask != null) {
                    ackTask.cancel();
                    ackTask = null;
                }
                if (lastFrameTask != null) {
                    lastFrameTask.cancel();
                    lastFrameTask = null;
                }
                if (receiveTimeoutTask != null) {
                    receiveTimeoutTask.cancel();
                    receiveTimeoutTask = null;
                }
                dataCallback.onData(data);
            }

        }

        @Override
        public synchronized void onAck(byte[] data) {
            if (data[0] == -15) {//确认应答

                handleIndexAck(data);
            } else if (data[0] == -14) {//错误应答
                handleIndexNak(data);
            } else if (data[0] == -13) {//开始接收
                handleReceiveStart(data);
            }
        }

        private void handleReceiveStart(byte[] data) {
            HexUtils.bytesToHex(data);
            // Only the first receive-start ack enters phase 3 and arms the 10 s receive timeout;
            // repeats while already in phase 3 leave the running timer alone.
            if (phase != 3) {
                phase = 3;
                if (receiveTimeoutTask != null) {
                    receiveTimeoutTask.cancel();
                }
                receiveTimeoutTask = new ReceiveTimeoutTask();
                timer.schedule(receiveTimeoutTask, receiveTimeout);
            }
        }

        private void handleIndexAck(byte[] data) {
            HexUtils.bytesToHex(data);
            // Index acks are ignored in phase 3 and when shorter than 3 bytes; any other ack
            // resets sendCount, even one whose index is 0.
            if (phase == 3) {
                HexUtils.bytesToHex(data);
            } else if (data.length >= 3) {
                sendCount = 0;
                //前进一帧
                int lv = ((int) (data[1] << 8)) & 0xFF00;
                int ackIndex = lv | (data[2] & 0xFF);
                // An index of 0 is ignored; otherwise sending resumes at that index in phase 0,
                // and an index at or past the packet count leaves nothing to write.
                if (ackIndex != 0) {
                    index = ackIndex;
                    if (ackTask != null) {
                        ackTask.cancel();
                        ackTask = null;
                    }
                    if (index < packets.size()) {
                        phase = 0;
                        writeChunk(packets.get(index));
                    }

                }

            }

        }

        private void handleIndexNak(byte[] data) {
            HexUtils.bytesToHex(data);
            if (phase != 2 && phase != 4 && phase != 3 && data.length >= 3 && packets != null) {
                //retransmission
                int lv = ((int) (data[1] << 8)) & 0xFF00;
                // The NAK index is one-based: {-14, 0, 5} selects packet 4, which is rewritten
                // without writeChunk's delay; out-of-range results, short frames and phases 2, 3
                // and 4 are ignored.
                int nakIndex = (lv | (data[2] & 0xFF)) - 1;
                if (nakIndex >= 0 && nakIndex < packets.size()) {
                    index = nakIndex;
                    dispatcher.writeWithoutResponse(packets.get(index), callback);
                }
            }
        }
    };

    /**
     * Must stay declared after listener, since field initializers run in order and the reassembler
     * receives listener at construction.
     */
    private FrameReassembler reassembler = new FrameReassembler(15, listener, dispatcher, encoder, callback);

    @Override
    public String describe() {
        return "notify发送";
    }

    private class LastFrameTask extends TimerTask {

        @Override
        public void run() {
            // The counter drops before the check, so from 3 there are two rewrites of the current
            // packet 200 ms apart, and the third run reports failure and calls reconnectIfNeeded.
            lastFrameRetries--;
            if (lastFrameRetries <= 0) {
                if (callback != null) {
                    callback.onFailure(-2, "发送最后一帧超时");
                }
                reconnectIfNeeded();
            } else {
                writeChunk(packets.get(index));
                lastFrameTask.cancel();
                lastFrameTask = new LastFrameTask();
                timer.schedule(lastFrameTask, lastFrameDelay);
            }

        }
    }


    private class ReceiveTimeoutTask extends TimerTask {

        @Override
        public void run() {
            // Fires receiveTimeout (10 s) after receiving began if no phase-3 message arrived to
            // cancel it.
            reconnectIfNeeded();
            if (callback != null) {
                callback.onFailure(-2, "接收数据超时");
            }
            if (receiveTimeoutTask != null) {
                receiveTimeoutTask.cancel();
                receiveTimeoutTask = null;
            }
        }
    }
}
