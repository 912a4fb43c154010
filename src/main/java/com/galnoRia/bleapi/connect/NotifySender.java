/*
 * Sends one CommandRequest as a series of frames written without response, then waits for the
 * device's reply. start3 encodes the data into frames and writes the first. Each successful write
 * callback advances index and writes the next. Acknowledgement frames arriving by notify through
 * TimeoutFrameReceiver can move index, ask for a frame again, or switch to waiting for the reply.
 * The state field, index, the frame list and the timer tasks are shared between the GATT
 * callbacks, the ack listener and the Timer thread.
 */
package com.galnoRia.bleapi.connect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.galnoRia.bleapi.NotifyCallback;
import com.galnoRia.bleapi.ResultCallback;
import com.galnoRia.bleapi.framing.CommandFrameEncoder;
import com.galnoRia.bleapi.framing.TimeoutFrameReceiver;
import com.galnoRia.bleapi.link.GattConnection;
import com.galnoRia.bleapi.link.HexUtils;
import com.galnoRia.bleapi.model.CommandRequest;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 分帧，并完成发送和校验，用于需要设备回复的数据发送
 */
public class NotifySender extends AbstractGattState {

    /**
     * The request's send callback. It receives progress, errors -2 (timeouts) and -3 (failed GATT
     * write), and is passed down to every write.
     */
    private ResultCallback listener;
    private TimerTask retryTask = null;
    private TimerTask responseTimeoutTask = null;
    /**
     * Encodes outgoing data into frames; the same instance is handed to frameReader.
     */
    private CommandFrameEncoder frameParser = new CommandFrameEncoder(15);
    /**
     * Zero-based position in frames of the frame most recently written or about to be written.
     */
    private int index = 0;
    private int retryLimit = 3;
    private int pauseMs = 200;
    /**
     * Countdown for FrameResendTask, starting at retryLimit (3). It is decremented before each
     * attempt, so two rewrites happen and the third run reports the error.
     */
    private int lastFrameRetries = retryLimit;
    private int retryIntervalMs = 200;
    /**
     * Milliseconds to wait for the reply once a wait ack has arrived (handleWait).
     */
    private int responseTimeoutMs = 10000;
    /**
     * One Timer thread runs the resend and response-timeout tasks, and these tasks touch the same
     * fields as the GATT callbacks.
     */
    private Timer timer = new Timer();
    /**
     * The request's own handler, which receives the reply frame while state is
     * B_STATE_WAITING_RSP.
     */
    private NotifyCallback responseHandler;
    private int state = B_STATE_INIT;
    /**
     * Frames written from write callbacks since start3 or the last index ack. Above 60, each
     * successful write reports 发送超时 to listener, but sending continues.
     */
    private int failCount = 0;

    /**
     * Values for state: WRITE_INDEX streams frames in order, WAITING_RSP accepts the reply, and
     * INIT holds until start3 runs.
     */
    private static final int B_STATE_WRITE_INDEX = 0;
    private static final int B_STATE_SEND_LAST_FRAME = 1;
    private static final int B_STATE_AFTER_SEND_LAST_FRAME = 2;
    private static final int B_STATE_WAITING_RSP = 3;
    private static final int B_STATE_AFTER_SEND_INDEX = 4;
    private static final int B_STATE_INIT = -1;

    private List<byte[]> frames =null;
    /**
     * Pause in milliseconds before each writeFrame write.
     */
    private int delayMs = 20;

    public NotifySender(ConnectContext context, GattConnection gattTransport) {
        super(context, gattTransport);
    }

    /**
     * Rewrites the frame at index every retryIntervalMs until lastFrameRetries runs out, then
     * reports 发送最后一帧超时 and calls onTimeout.
     */
    private class FrameResendTask extends TimerTask {
        @Override
        public void run() {
            lastFrameRetries--;
            if (lastFrameRetries > 0) {
                writeFrame(frames.get(index));
                // The running task cancels itself before replacing retryTask, so only one resend
                // task is pending at a time.
                retryTask.cancel();
                retryTask = new FrameResendTask();
                timer.schedule(retryTask, retryIntervalMs);
            } else {
                if (listener != null) {
                    listener.onError(-2, "发送最后一帧超时");
                }
                onTimeout();
            }
        }
    }

    /**
     * Fires responseTimeoutMs after handleWait if no reply has come. onData cancels it when the
     * reply arrives.
     */
    public class ResponseTimeoutTask extends TimerTask {
        private ResponseTimeoutTask() {
        }

        @Override
        public void run() {
            onTimeout();
            if (listener != null) {
                listener.onError(-2, "接收数据超时");
            }
            // Clearing the field lets onData and handleWait see that no response timeout is
            // pending.
            if (responseTimeoutTask != null) {
                responseTimeoutTask.cancel();
                responseTimeoutTask = null;
            }

        }
    }

    private TimerTask sendTimeoutTask = null;

    private TimeoutFrameReceiver.ReceiveListener frameListener = new TimeoutFrameReceiver.ReceiveListener() {
        @Override
        public void onData(byte[] frame) {
            // Only in the waiting state is a frame taken as the reply to this request. Every
            // pending timer is stopped first, so no timeout fires after the reply has been
            // delivered.
            if(state == B_STATE_WAITING_RSP) {
                String s = HexUtils.bytesToHex(frame);
                stateMachine.setMode(2);
                if(sendTimeoutTask!=null) {
                    sendTimeoutTask.cancel();
                    sendTimeoutTask = null;
                }
                if (retryTask != null) {
                    retryTask.cancel();
                    retryTask = null;
                }
                if (responseTimeoutTask != null) {
                    responseTimeoutTask.cancel();
                    responseTimeoutTask = null;
                }

                responseHandler.onData(frame);
            }
            else {
                // Outside the waiting state, notify data is not matched to this request and goes
                // to the context's handler, if one is set.
                if(stateMachine.getResponseHandler()!=null) {
                    stateMachine.getResponseHandler().onData(frame);
                }
            }

        }

        @Override
        public synchronized void onAck(byte[] frame) {
            if (frame[0] == (byte) 0xf1) {
                // 收到ack， 则应该发送下一帧。
                handleIndexAck(frame);
            } else if(frame[0] == (byte)-14) {
                // 需要重发
                handleResend(frame);
            } else if(frame[0] == (byte)-13) {
                // 等待设备回复
                handleWait(frame);
            }
        }

        private void handleIndexAck(byte[] frame) {
            String s = HexUtils.bytesToHex(frame);
            if(state == B_STATE_WAITING_RSP) {
                s = HexUtils.bytesToHex(frame);
                return;
            }
            // Any index ack resets failCount, so the 60-write error counts only writes since the
            // device last acknowledged.
            failCount = 0;
            // The index is big-endian in bytes 1 and 2, e.g. 0x00 0x05 gives 5. The frame must
            // hold at least three bytes.
            int i = frame[1] << 8 & 0xff00 | frame[2] & 0xff;
            // An index of 0 is ignored. An index at or past the end of frames is stored and stops
            // the send timeout, but nothing is written.
            if (i != 0) {
                index = i;
                // 收到ack,停止timeout
                if (sendTimeoutTask != null) {
                    sendTimeoutTask.cancel();
                    sendTimeoutTask = null;
                }
                if (index < frames.size()) {
                    state = B_STATE_WRITE_INDEX;
                    writeFrame(frames.get(index));
                }
            }
        }

        private void handleResend(byte[] frame) {
            String s = HexUtils.bytesToHex(frame);
            // Resend requests are ignored in the after-last-frame, after-index and waiting states.
            if(state==B_STATE_AFTER_SEND_LAST_FRAME || state==B_STATE_AFTER_SEND_INDEX || state ==B_STATE_WAITING_RSP) {
                return;
            }
            int i = frame[1] << 8 & 0xff00 | frame[2] & 0xff;
            index = i;
            // The requested number is one-based: 0x00 0x03 resends frames.get(2). It is written at
            // once, without writeFrame's delay or retries, and state is left unchanged.
            index--;
            gattTransport.writeNoResponse(frames.get(index), listener);
        }

        private void handleWait(byte[] frame) {
            String s = HexUtils.bytesToHex(frame);
            if(state == B_STATE_WAITING_RSP) {
                return;
            }
            // Entering the waiting state makes onData deliver the next frame to responseHandler
            // and makes later index and resend acks be ignored.
            state = B_STATE_WAITING_RSP;
            if (responseTimeoutTask != null) {
                responseTimeoutTask.cancel();
            }
            responseTimeoutTask = new ResponseTimeoutTask();
            timer.schedule(responseTimeoutTask, responseTimeoutMs);
        }
    };
    /**
     * Notify bytes reach frameListener through this receiver, which shares frameParser and
     * gattTransport with the sending side.
     */
    private TimeoutFrameReceiver frameReader = new TimeoutFrameReceiver(15, frameListener, gattTransport, frameParser, listener);

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (failCount > 60) {
                if (listener != null) {
                    listener.onError(-2, "发送超时");
                }
            }

            // Example with 4 frames: as the writes of frames 0, 1 and 2 complete in
            // B_STATE_WRITE_INDEX, index becomes 1, 2 and 3. When frame 3's write completes, index
            // + 1 equals the size and the last-frame branch runs.
            if (index + 1 < frames.size()) {
                if (index != frames.size() - 1) {
                    // 最后一帧前
                    if (state == B_STATE_WRITE_INDEX) {
                        index++;
                        failCount++;
                        writeFrame(frames.get(index));
                    } else if (state == B_STATE_AFTER_SEND_LAST_FRAME) {
                        writeFrame(frames.get(index));
                        state = B_STATE_AFTER_SEND_INDEX;
                    }
                    if (listener != null) {
                        listener.onProgress(frames.size(), index);
                    }
                } else {
                    setStateWaiting();
                }
            } else {
                // A completed last-frame write starts FrameResendTask only in
                // B_STATE_SEND_LAST_FRAME, replacing any pending one. In other states nothing more
                // is written until an ack arrives.
                if (state == B_STATE_SEND_LAST_FRAME) {
                    if (retryTask != null) {
                        retryTask.cancel();
                    }
                    retryTask = new FrameResendTask();
                    timer.schedule(retryTask, retryIntervalMs);
                }
            }
        } else {
            // A failed GATT status reports -3, and no further frame is written from this callback.
            if (listener != null) {
                listener.onError(-3, "蓝牙状态异常");
            }
        }
    }

    /**
     * 收到notify数据，交给分帧接收器处理
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        frameReader.onFrame(characteristic.getValue());
    }

    private void setStateWaiting(){
        state = B_STATE_SEND_LAST_FRAME;
    }


    /**
     * Waits delayMs, then writes. If the write is refused, up to two more attempts follow 10 ms
     * apart, each rewriting frames.get(index), which every caller passes as frame. Blocks the
     * calling thread for at least 20 ms per frame.
     */
    private void writeFrame(byte[] frame) {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        boolean ret = gattTransport.writeNoResponse(frame, listener);
        if (!ret) {
            Log.e("error","发送失败：写特征值返回false");
            int retryT = 3;
            while ((--retryT) > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean ret1 = gattTransport.writeNoResponse(frames.get(index), listener);
                if (ret1) {
                    break;
                }
            }
        }

    }

    @Override
    public void start3(Object param) {
        // param must be a CommandRequest. A new request overwrites listener, responseHandler,
        // frames and index.
        CommandRequest request = (CommandRequest) param;
        listener = request.getSendCallback();
        responseHandler = request.getCallback();
        // Encoding must yield at least one frame, since frames.get(0) is written next.
        frames = frameParser.encode(request.getData());
        index = 0;
        // The first frame is written directly, with no delay; its write callback starts the chain
        // in onCharacteristicWrite.
        state = B_STATE_WRITE_INDEX;
        failCount = 0;
        // 发送第一帧
        gattTransport.writeNoResponse(frames.get(index), request.getSendCallback());
    }

    @Override
    public String getName() {
        return "notify发送";
    }
}
