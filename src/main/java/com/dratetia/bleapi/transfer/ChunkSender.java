/*
 * Sends a command as a series of chunks written without response, then collects the device's
 * reply. start2 splits the session payload and writes the first chunk, and each successful write
 * in onCharacteristicWrite sends the next one. Control frames from the device, decoded from
 * incoming indications, can move the position, request a resend or announce that the reply is
 * starting. One Timer runs the resend and receive-timeout tasks, so chunk state is touched both
 * from Bluetooth callbacks and from that timer thread.
 */
package com.dratetia.bleapi.transfer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.DataCallback;
import com.dratetia.bleapi.ble.GattClient;
import com.dratetia.bleapi.ble.HexUtil;
import com.dratetia.bleapi.framing.CommandSplitter;
import com.dratetia.bleapi.framing.ReplyDecoder;
import com.dratetia.bleapi.model.Session;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * FEC7写Notify有回复
 */
public class ChunkSender extends BleState {

    private DataCallback responseHandler;
    private CommandCallback callback;
    /**
     * Counts chunks advanced since the last acknowledgement or start; past 60 the callback gets
     * error -2, but sending goes on.
     */
    private int waitCount = 0;
    private TimerTask ackTimeoutTask = null;
    private TimerTask resendTask = null;
    private TimerTask receiveTimeoutTask = null;
    private CommandSplitter chunker2 = new CommandSplitter(15);
    private int chunkDelayMs = 20;
    /**
     * -1 before the first start2; 0 while chunks stream, 1 after enterAckWait, 3 while the reply
     * is being received, 4 after a resend made in state 2.
     */
    private int state = -1;
    private ReplyDecoder.ReplyListener notifyListener = new ReplyDecoder.ReplyListener() {
        @Override
        public void onComplete(byte[] data) {
            // Only data arriving after the receive-start frame belongs to the current session: its
            // three timers are stopped and the data goes to the session's handler. Anything else
            // goes to the context's handler.
            if (state == 3) {
                HexUtil.bytesToHex(data);
                context.setPhase(2);
                if (ackTimeoutTask != null) {
                    ackTimeoutTask.cancel();
                    ackTimeoutTask = null;
                }
                if (resendTask != null) {
                    resendTask.cancel();
                    resendTask = null;
                }
                if (receiveTimeoutTask != null) {
                    receiveTimeoutTask.cancel();
                    receiveTimeoutTask = null;
                }
                responseHandler.onData(data);
            } else {
                if (context.getResponseHandler() != null)
                    context.getResponseHandler().onData(data);
            }
        }

        @Override
        public synchronized void onAck(byte[] data) {
            // The first byte picks the frame kind: 0xF1 is an acknowledgement, 0xF2 a resend
            // request and 0xF3 the start of a reply; other values are ignored.
            if (data[0] == (byte) 0xF1) {
                handleAck(data);
            } else if (data[0] == (byte) 0xF2) {
                handleRetransmit(data);
            } else if (data[0] == (byte) 0xF3) {
                handleReceiveStart(data);

            }
        }

        /**
         * 数据接收开始的应答帧处理
         */
        private void handleReceiveStart(byte[] data) {
            HexUtil.bytesToHex(data);
            // A repeated start frame does not restart the timeout; only the first one arms the 10
            // s receive deadline.
            if (state != 3) {
                state = 3;
                if (receiveTimeoutTask != null) {
                    receiveTimeoutTask.cancel();
                }
                receiveTimeoutTask = new ReceiveTimeoutTask();
                timer.schedule(receiveTimeoutTask, receiveTimeoutMs);
            }
        }

        /**
         * 序号重传帧处理
         */
        private void handleRetransmit(byte[] data) {
            HexUtil.bytesToHex(data);
            if (state != 2 && state != 4 && state != 3) {
                // Frames shorter than three bytes are ignored. The requested number is 1-based, so
                // 00 01 asks for chunk 0 again, while 00 00 gives -1 and is dropped.
                if (data.length < 3 || chunks == null) {
                    return;
                }
                int requested = ((data[1] << 8 & 0xFF00) | (data[2] & 0xFF)) - 1;
                if (requested < 0 || requested >= chunks.size()) {
                    return;
                }
                chunkIndex = requested;
                gattWriter.writeNoResponse(chunks.get(chunkIndex), callback);
            }
        }

        /**
         * 应答帧处理
         */
        private void handleAck(byte[] data) {
            HexUtil.bytesToHex(data);
            if (state == 3) {
                HexUtil.bytesToHex(data);
            } else {
                waitCount = 0;
                // Needs at least three bytes. The big-endian number becomes the next 0-based chunk
                // to send, so 00 04 resumes at chunk 4. Zero is ignored, and a number past the end
                // moves the index without sending anything.
                int toInt2 = (data[1] << 8 & 0xFF00) | (data[2] & 0xFF);
                if (toInt2 != 0) {
                    chunkIndex = toInt2;
                    if (ackTimeoutTask != null) {
                        ackTimeoutTask.cancel();
                        ackTimeoutTask = null;
                    }
                    if (chunkIndex < chunks.size()) {
                        state = 0;
                        sendChunk(chunks.get(chunkIndex));
                    }
                }
            }
        }
    };
    private List<byte[]> chunks = null;
    private ReplyDecoder reassembler = new ReplyDecoder(15, notifyListener, gattWriter, chunker2, callback);
    private int chunkIndex = 0;
    private int maxRetries = 3;
    private int retryIntervalMs = 200;
    private int retriesLeft = maxRetries;
    private int resendDelayMs = 200;
    private int receiveTimeoutMs = 10000;
    private Timer timer = new Timer();


    public ChunkSender(BleContext context, GattClient gattWriter) {
        super(context, gattWriter);
    }

    @Override
    public void start2(Object data) {
        // Expects a Session. split must yield at least one chunk or get(0) throws. The first
        // chunk goes out without the pacing delay.
        Session session = (Session) data;
        callback = session.getCallback();
        responseHandler = session.getFrame();
        chunks = chunker2.split(session.getPayload());
        chunkIndex = 0;
        state = 0;
        waitCount = 0;
        gattWriter.writeNoResponse(chunks.get(chunkIndex), session.getCallback());
    }


    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (waitCount > 60) {
                if (callback != null) {
                    callback.onError(-2, "发送超时");
                }
            }
            // While a later chunk remains, state 0 advances the index and sends the next chunk,
            // and state 2 sends the current chunk again; progress is then reported as total and
            // current index.
            if (chunkIndex + 1 < chunks.size()) {
                if (chunkIndex == chunks.size() - 1) {
                    enterAckWait();
                } else {
                    if (state == 0) {
                        chunkIndex++;
                        waitCount++;
                        sendChunk(chunks.get(chunkIndex));
                    } else if (state == 2) {
                        sendChunk(chunks.get(chunkIndex));
                        state = 4;
                    }
                    if (callback != null)
                        callback.onProgress(chunks.size(), chunkIndex);
                    return;
                }
            } else if (state == 1) {
                if (resendTask != null) {
                    resendTask.cancel();
                }
                // A TimerTask can be scheduled only once, so each wait uses a new task instance.
                resendTask = new ResendTask();
                timer.schedule(resendTask, resendDelayMs);
            }

        } else {
            //写特征值失败，走异常
            if (callback != null) {
                callback.onError(-3, "蓝牙状态异常");
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        reassembler.receive(characteristic.getValue());
    }

    private void enterAckWait() {
        state = 1;
    }

    /**
     * Runs on the caller's thread and sleeps 20 ms before every write to pace the chunks. If the
     * write is refused, it tries up to two more times 10 ms apart with chunks.get(chunkIndex),
     * which matches the argument for every caller here.
     */
    private void sendChunk(byte[] chunk) {
        try {
            Thread.sleep(chunkDelayMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean ret = gattWriter.writeNoResponse(chunk, callback);
        if (!ret) {
            Log.e("error", "发送失败：写特征值返回false");
            int retry = 3;
            do {
                --retry;
                if (retry <= 0) {
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!gattWriter.writeNoResponse(chunks.get(chunkIndex), callback));
        }
    }

    @Override
    public String getName() {
        return "notify发送";
    }

    /**
     * 超时重发最后一帧
     */
    private class ResendTask extends TimerTask {
        @Override
        public void run() {
            // retriesLeft starts at 3 and this class never restores it: the first two runs resend
            // the chunk and reschedule, and the third reaches 0 and reports error -2.
            --retriesLeft;
            if (retriesLeft <= 0) {
                if (callback != null) {
                    callback.onError(-2, "发送最后一帧超时");
                }
                markError();
            } else {
                sendChunk(chunks.get(chunkIndex));
                resendTask.cancel();
                resendTask = new ResendTask();
                timer.schedule(resendTask, resendDelayMs);
            }
        }
    }

    /**
     * 接收数据超时任务
     */
    public class ReceiveTimeoutTask extends TimerTask {

        private ReceiveTimeoutTask() {
        }

        @Override
        public void run() {
            // Fires 10 s after the reply started unless onComplete has cancelled it; markError
            // runs before the callback hears error -2.
            markError();
            if (callback != null) {
                callback.onError(-2, "接收数据超时");
            }
            if (receiveTimeoutTask != null) {
                receiveTimeoutTask.cancel();
                receiveTimeoutTask = null;
            }
        }
    }
}
