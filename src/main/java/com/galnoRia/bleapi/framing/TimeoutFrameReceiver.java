/*
 * Receives frames laid out as 0x50, a two-byte sequence, a length byte, data and an XOR checksum,
 * and answers the sender through GattConnection with commands built by CommandFrameEncoder.
 * onFrame drops frames whose checksum fails and passes 0xA0 frames to onAck. First frames (bit 7
 * of byte 1 set) go to handleFirst and all others to handleNext, which tracks order, requests
 * missing frames and calls deliverFrames after the last frame. A first frame also arms a 500 ms
 * timer, whose task reports error -2 through errorHandler unless it is cancelled first. The frame
 * table, the counters and the timer task are state kept across calls.
 */
package com.galnoRia.bleapi.framing;

import com.galnoRia.bleapi.ResultCallback;
import com.galnoRia.bleapi.link.GattConnection;
import com.galnoRia.bleapi.link.HexUtils;
import com.galnoRia.bleapi.link.XorChecksum;

import java.util.Timer;
import java.util.TimerTask;

/**
 * In-order receiver with NAK-based retransmission.
 *
 * TimeoutFrameReceiver 提供按序接收、缺帧重传请求以及接收超时回调。
 */
public class TimeoutFrameReceiver implements FrameHandler {
    private ReceiveListener listener;
    private TimerTask timeoutTask = null;
    private int totalFrames = 0;
    private int receivedCount = 0;
    /**
     * Sequence number last requested again with a read command; -1 means no request is pending.
     */
    private int missingIndex = -1;
    /**
     * Number of data bytes in each non-final frame, taken from the mtu constructor argument.
     */
    private int frameSize = 15;
    private byte[][] frames = null;
    /**
     * java.util.Timer runs the timeout task on its own background thread, so errorHandler is
     * called from that thread.
     */
    private Timer timer = new Timer();
    private GattConnection sink;
    private CommandFrameEncoder commandEncoder;
    private ResultCallback errorHandler;

    public TimeoutFrameReceiver(int mtu, ReceiveListener listener, GattConnection sink, CommandFrameEncoder commandEncoder, ResultCallback errorHandler) {
        this.listener = listener;
        this.frameSize = mtu;
        this.sink = sink;
        this.commandEncoder = commandEncoder;
        this.errorHandler = errorHandler;
    }

    @Override
    public void onFrame(byte[] data) {
        if (!checksumOk(data)) return;
        // Frames starting with 0xA0 are tested first, because a set bit 7 in byte 1 would
        // otherwise route them to handleFirst. Their three bytes at indices 4 to 6 go to the
        // listener.
        if (isAck(data)) {
            byte[] ack = new byte[3];
            System.arraycopy(data, 4, ack, 0, ack.length);
            if (listener != null) listener.onAck(ack);
            return;
        }
        if (isMultiFrame(data)) {
            // The timer is armed only here. It therefore limits the whole transfer from its first
            // frame, not the gap between two frames.
            startTimeout();
            handleFirst(data);
        } else {
            handleNext(data);
        }
    }

    private void handleFirst(byte[] frame) {
        int total = readTotal(frame);
        if (total < 1 || frame.length < 5) return;
        totalFrames = total;
        receivedCount = 1;
        // A one-frame message is answered with the end command and delivered as bytes 4 to length
        // - 2, without opening a frame table.
        if (total == 1) {
            if (sink != null) {
                sink.writeNoResponse(commandEncoder.buildEndCommand(), errorHandler);
            }
            byte[] data = new byte[frame.length - 5];
            System.arraycopy(frame, 4, data, 0, data.length);
            listener.onData(data);
            return;
        }
        // A first frame of a longer message must carry a full frameSize of data. A shorter one is
        // dropped after the counters have already been set.
        if (frame.length < frameSize + 5) return;
        frames = new byte[total][];
        byte[] data = new byte[frameSize];
        System.arraycopy(frame, 4, data, 0, frameSize);
        frames[0] = data;
    }

    private void handleNext(byte[] frame) {
        if (frames == null) {
            HexUtils.bytesToHex(frame);
            return;
        }
        int seq = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        if (seq < 1 || seq > frames.length || frame.length < 5 || frame.length - 5 > frameSize) {
            return;
        }

        // A frame matching the pending request clears it, is answered with a write command for its
        // number, and is then stored as usual. For example, after frames 1 and 2, frame 4 arrives:
        // 4 is greater than receivedCount + 1 = 3, so a read command for 3 is sent, missingIndex
        // becomes 3 and frame 4 is thrown away. When frame 3 arrives it triggers the write command
        // and is counted.
        if (seq == missingIndex) {
            missingIndex = -1;
            sink.writeNoResponse(commandEncoder.buildWriteCommand(seq), errorHandler);

        } else if (receivedCount + 1 < seq) {
            // 有帧丢失，请求重发缺失的帧
            missingIndex = receivedCount + 1;
            sink.writeNoResponse(commandEncoder.buildReadCommand(receivedCount + 1), errorHandler);
            return;
        }

        // Any frame numbered at most receivedCount + 1 is counted here, even a repeat.
        receivedCount++;

        if (totalFrames == seq) {
            if (sink != null) {
                sink.writeNoResponse(commandEncoder.buildEndCommand(), errorHandler);
            }
        }

        // Every tenth frame number also triggers a write command with page 0.
        if (seq % 10 == 0) {
            if (sink != null) {
                sink.writeNoResponse(commandEncoder.buildWriteCommand(0), errorHandler);
            }
        }

        if (frames != null) {
            byte[] data = new byte[frame.length - 5];
            System.arraycopy(frame, 4, data, 0, data.length);
            frames[seq - 1] = data;

            // Delivery depends on the frame numbered totalFrames, not on receivedCount. If a gap
            // is never filled, deliverFrames finds an empty slot and throws the table away.
            if (seq == totalFrames) {
                cancelTimeout();
                deliverFrames();
            }
        } else {
            cancelTimeout();
            HexUtils.bytesToHex(frame);
        }
    }

    /**
     * Unlike MultiFrameReceiver, a missing slot discards the message without calling the listener.
     */
    private void deliverFrames() {
        if (frames[frames.length - 1] == null) {
            frames = null;
            return;
        }

        // Non-final slots are assumed to be frameSize long. With frameSize 15 and a 7-byte last
        // frame, three frames merge into 37 bytes.
        int totalLength = (frames.length - 1) * frameSize +
                frames[frames.length - 1].length;
        byte[] merged = new byte[totalLength];
        for (int i = 0; i < frames.length; i++) {
            byte[] chunk = frames[i];
            if (chunk == null) {
                frames = null;
                return;
            }
            System.arraycopy(chunk, 0, merged, i * frameSize, chunk.length);
        }

        listener.onData(merged);
        frames = null;
    }

    private boolean checksumOk(byte[] frame) {
        return frame != null && frame.length >= 4 && frame[frame.length - 1] == XorChecksum.xorFirst(frame, frame.length - 1);
    }

    private boolean isMultiFrame(byte[] frame) {
        return frame != null && frame.length != 0 && (frame[1] & 0x80) != 0;
    }

    private boolean isAck(byte[] frame) {
        return frame != null && frame[0] == (byte) 0xA0;
    }

    private int readTotal(byte[] frame) {
        return ((frame[1] & 0x7F) << 8) | (frame[2] & 0xFF);
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Re-arming cancels the previous task first, so only one timeout is pending at a time.
     */
    private void startTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        timeoutTask = new TimeoutFrameReceiver.TimeoutTask();
        timer.schedule(timeoutTask, 500L);
    }

    public interface ReceiveListener {
        void onData(byte[] data);
        void onAck(byte[] ack);
    }

    public class TimeoutTask extends TimerTask {
        private TimeoutTask() {}

        @Override
        public void run() {
            // The error is reported once per armed task. The field is then cleared so that a later
            // cancelTimeout has nothing to cancel.
            if (errorHandler != null) {
                errorHandler.onError(-2, "接收数据超时");
            }
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        }
    }
}
