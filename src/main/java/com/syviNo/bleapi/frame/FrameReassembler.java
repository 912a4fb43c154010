/*
 * Rebuilds messages from frames that carry four bytes before the data and an XOR byte at the end,
 * and sends stop, open and close commands built by the PacketEncoder through the BleGattClient.
 * onData drops frames failing the checksum and hands acknowledgements to onAck. It routes headers,
 * marked by the top bit of byte 1, to handleHeader and other frames to handleSequenceFrame.
 * chunks, expectedCount, receivedCount and expectedSeq carry state between frames. Each header
 * starts a 500 ms Timer task that reports -2 unless the final sequence frame cancels it.
 */
package com.syviNo.bleapi.frame;

import com.syviNo.bleapi.ResultCallback;
import com.syviNo.bleapi.gatt.BleChecksum;
import com.syviNo.bleapi.gatt.BleGattClient;
import com.syviNo.bleapi.gatt.HexUtils;

import java.util.Timer;
import java.util.TimerTask;

/** BLE消息重组类 */
public class FrameReassembler implements PacketListener {
    private byte[][] chunks = null; // 存储分片的数组
    private int chunkSize = 15; // 分片大小
    private int expectedCount = 0; // 期望的分片总数
    private int receivedCount = 0; // 已接收的分片数
    private int expectedSeq = -1; // 请求重发的帧序号
    private Timer timer = new Timer();
    private TimerTask timeoutTask = null;
    private BleGattClient handler; // 用于发送控制命令
    private PacketEncoder frameBuilder; // 控制命令构造器
    private ResultCallback client; // 结果回调

    private ReassemblerListener listener;

    public interface ReassemblerListener {
        void onMessage(byte[] scmData);

        void onAck(byte[] scmData);
    }

    public FrameReassembler(
            int chunkSize,
            ReassemblerListener listener,
            BleGattClient handler,
            PacketEncoder frameBuilder,
            ResultCallback client) {
        this.listener = listener;
        this.chunkSize = chunkSize;
        this.handler = handler;
        this.frameBuilder = frameBuilder;
        this.client = client;
    }

    @Override
    public void onData(byte[] data) {
        if (!isValidFrame(data)) {

            return;
        }

        // A frame whose first byte is 0xA0 is an acknowledgement: the three bytes from index 4 go
        // to onAck, and a frame shorter than 7 bytes is dropped.
        if (isAck(data)) {
            byte[] scmData = new byte[3];
            if (data.length < 4 + scmData.length) {
                return;
            }
            System.arraycopy(data, 4, scmData, 0, scmData.length);
            // 回调
            if (this.listener != null) {
                listener.onAck(scmData);
            }
            return;
        }

        if (isMultiFrame(data)) {
            startTimeout();
            handleHeader(data);
        } else {
            // 中间帧或末尾帧
            handleSequenceFrame(data);
        }
    }

    private void assembleAndDeliver() {
        // 检查最后一个分片是否被正确设置
        if (chunks[chunks.length - 1] == null) {

            chunks = null;
            return;
        }

        // Every chunk but the last fills chunkSize bytes, so four chunks of size 15 with 6 bytes
        // in the last give 3 * 15 + 6 = 51. A missing or oversized chunk discards the message
        // without any callback.
        int totalLength = (chunks.length - 1) * chunkSize + chunks[chunks.length - 1].length;
        byte[] result = new byte[totalLength];

        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] == null
                    || (i < chunks.length - 1 && chunks[i].length > chunkSize)) {

                chunks = null;
                return;
            }
            System.arraycopy(chunks[i], 0, result, i * chunkSize, chunks[i].length);
        }
        // 回调

        listener.onMessage(result);
        chunks = null;
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    private void handleHeader(byte[] frame) {
        int total = parseTotal(frame);
        // Rejects a zero count, a frame under 5 bytes, or a multi-frame header too short to hold a
        // full chunk after its four leading bytes.
        if (total < 1 || frame.length < 5 || (total > 1 && frame.length < 4 + chunkSize)) {
            return;
        }
        expectedCount = total; // 记录期望的总分片数

        receivedCount = 1; // 重置已接收的分片数为1（当前接收到的第一个分片）

        // A one-frame message sends the stop command and delivers the bytes between index 4 and
        // the checksum byte, leaving chunks untouched.
        if (total == 1) {
            if (handler != null) {
                handler.writeWithoutResponse(frameBuilder.buildStopCommand(), client);
            }
            byte[] value = new byte[frame.length - 5];
            System.arraycopy(frame, 4, value, 0, value.length);
            // 回调

            listener.onMessage(value);
        } else {
            // 初始化分片数组
            chunks = new byte[total][];
            byte[] chunk = new byte[chunkSize];
            System.arraycopy(frame, 4, chunk, 0, chunk.length);
            chunks[0] = chunk; // 存储第一个分片
        }
    }

    private void handleSequenceFrame(byte[] frame) {
        // 现在只处理非头帧（中间帧和结束帧）
        if (chunks == null) {
            HexUtils.bytesToHex(frame);
            return;
        }
        // 解析帧序号
        int seq = (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF);
        if (seq < 1 || seq > chunks.length || frame.length < 5) {
            return;
        }
        // receivedCount is 1 after the header. Suppose frames 1 and 2 have arrived (receivedCount
        // 2) and frame 4 comes next: expectedSeq becomes 3, the close command goes out for 3, and
        // frame 4 is dropped. When 3 later arrives, the open command is sent for it and counting
        // resumes.
        if (seq == this.expectedSeq) {
            this.expectedSeq = -1;
            handler.writeWithoutResponse(frameBuilder.buildOpenCommand(seq), client);
        } else {
            if (receivedCount + 1 < seq) {
                this.expectedSeq = receivedCount + 1;
                handler.writeWithoutResponse(
                        frameBuilder.buildCloseCommand(receivedCount + 1), client);
                return;
            }
        }

        receivedCount++;

        // The stop command goes out when the final sequence number arrives, and every tenth
        // sequence number also sends the open command with 0.
        if (expectedCount == seq && this.handler != null) {
            handler.writeWithoutResponse(frameBuilder.buildStopCommand(), client);
        }
        if (seq % 10 == 0) {

            if (this.handler != null) {
                handler.writeWithoutResponse(frameBuilder.buildOpenCommand(0), client);
            }
        }

        if (chunks != null) {
            byte[] value = new byte[frame.length - 5];
            System.arraycopy(frame, 4, value, 0, value.length);
            chunks[seq - 1] = value;

            // Only the final sequence number cancels the timeout and triggers assembly.
            if (seq == expectedCount) {
                cancelTimeout();
                assembleAndDeliver();
            }
        } else {
            cancelTimeout();
            HexUtils.bytesToHex(frame);
        }
    }

    /**
     * Replaces any pending task, so the 500 ms window is measured from the latest header.
     */
    private void startTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel(); // 取消之前的任务
        }
        timeoutTask = new ReassemblyTimeoutTask();
        timer.schedule(timeoutTask, 500);
    }

    /**
     * Runs on the Timer thread. It reports -2 only when a client was given, clears timeoutTask,
     * and leaves any partial chunks in place.
     */
    private class ReassemblyTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // 重组超时

            if (client != null) {
                client.onFailure(-2, "接收数据超时");
            }
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        }
    }

    private boolean isValidFrame(byte[] frame) {
        if (frame == null || frame.length < 4) return false;
        byte expected = BleChecksum.xorChecksum(frame, frame.length - 1);
        return frame[frame.length - 1] == expected;
    }

    private boolean isMultiFrame(byte[] data) {
        if (data == null || data.length == 0) return false;
        return ((data[1] & 0x80) != 0);
    }

    private boolean isAck(byte[] data) {
        return (data != null) && ((data[0] & 0xFF) == 0xA0);
    }

    /**
     * Masks off the header flag to read a 15-bit frame count from bytes 1 and 2.
     */
    private int parseTotal(byte[] frame) {
        int headHi = frame[1] & 0x7F;
        return headHi << 8 | (frame[2] & 0xFF);
    }
}
