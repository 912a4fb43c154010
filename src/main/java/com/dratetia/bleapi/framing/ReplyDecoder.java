/*
 * Reassembles device replies and drives flow control back through GattClient. receive drops frames
 * shorter than 4 bytes or with a bad checksum, hands 0xA0 frames to onAck, and splits the rest
 * into session starts (bit 7 of byte 1) and numbered chunks. A start arms a 500 ms timeout and
 * allocates one slot per announced chunk, and chunks are stored by index. A gap sends a write
 * command naming the missing index, and every tenth index sends a read command for index 0. The
 * last index sends a stop command and assembles the reply. TimeoutTask runs on the Timer thread
 * and reads and clears timeoutTask.
 */
package com.dratetia.bleapi.framing;

import com.dratetia.bleapi.CommandCallback;
import com.dratetia.bleapi.ble.Checksum;
import com.dratetia.bleapi.ble.GattClient;
import com.dratetia.bleapi.ble.HexUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ReplyDecoder implements Frame {

    /**
     * Payload bytes per full chunk, and also the stride used when joining slots.
     */
    private int chunkSize = 15;
    private int totalCount = 0;
    private int receivedCount = 0;
    /**
     * Index whose retransmission was requested, or -1 when none is pending.
     */
    private int retryIndex = -1;
    private Timer timer;
    private TimerTask timeoutTask = null;
    private byte[][] chunks=null;
    private CommandSplitter commandBuilder;
    private GattClient sender;
    private CommandCallback callback;

    public interface ReplyListener {
        void onComplete(byte[] message);
        void onAck(byte[] message);
    }

    private ReplyListener listener;


    public ReplyDecoder(int chunkSize, ReplyListener listener, GattClient sender, CommandSplitter commandBuilder, CommandCallback callback) {
        this.timer = new Timer();
        this.listener = listener;
        this.chunkSize = chunkSize;
        this.sender = sender;
        this.commandBuilder = commandBuilder;
        this.callback = callback;
    }

    @Override
    public void receive(byte[] frame) {
        if (!isValidFrame(frame)) {
            //数据包不完整
            return;
        }
        if (isAck(frame)) {
            byte[] data = new byte[3];
            // The ack payload is the three bytes after the 4-byte header.
            System.arraycopy(frame, 4, data, 0, data.length);
            if (this.listener != null) this.listener.onAck(data);
            return;
        }
        if (isMultiFrame(frame)){
            // The timeout is armed before parsing, so even a rejected start frame leaves it
            // running until it fires or is cancelled.
            startTimeout();
            startMultiFrame(frame);
        }else {
            onChunk(frame);
        }
    }

    private void startMultiFrame(byte[] readBuffer) {
        totalCount = parseTotal(readBuffer);
        // The start frame itself counts as chunk 1.
        receivedCount = 1;
        if (totalCount < 1 || readBuffer.length < 5) {
            chunks = null;
            return;
        }
        if (totalCount == 1) {
            if (sender != null)
                sender.writeNoResponse(commandBuilder.buildStopCommand(), callback);
            // The payload sits between the 4-byte header and the checksum, e.g. a 12-byte frame
            // gives 7 bytes.
            int len = readBuffer.length - 5;
            byte[] dst = new byte[len];
            System.arraycopy(readBuffer, 4, dst, 0, len);
            listener.onComplete(dst);
        } else {
            // A multi-chunk start must carry at least chunkSize payload bytes, because
            // finishAssembly places every slot at a chunkSize stride.
            if (readBuffer.length - 4 < chunkSize) {
                chunks = null;
                return;
            }
            chunks = new byte[totalCount][];
            byte[] firstPacket = new byte[chunkSize];
            System.arraycopy(readBuffer, 4, firstPacket, 0, firstPacket.length);
            chunks[0] = firstPacket;
        }
    }

    private void onChunk(byte[] frame) {
        if (chunks == null) {
            // 如果 chunks 为空，说明多包会话尚未成功启动，忽略此包。
            String s = HexUtil.bytesToHex(frame);
            return;
        }

        // Big-endian 1-based index from bytes 1-2.
        int index = (((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF));
        if (index < 1 || index > chunks.length) {
            return;
        }
        // The awaited retransmission has arrived: clear retryIndex, send a read command for that
        // index, then store the chunk like any other.
        if (index == retryIndex) {
            retryIndex = -1;
            sender.writeNoResponse(commandBuilder.buildReadCommand(index), callback);
        }
        //数据丢包
        else if (receivedCount + 1 < index) {
            // An index jumping past the next expected one means a loss: with 4 chunks received,
            // index 7 records 5 as retryIndex, requests it with a write command and discards this
            // chunk.
            retryIndex = receivedCount + 1;
            sender.writeNoResponse(commandBuilder.buildWriteCommand(retryIndex), callback);
            return;
        }

        // Any chunk not rejected above advances receivedCount by one.
        receivedCount ++;

        if (totalCount == index) {
            if (sender != null) sender.writeNoResponse(commandBuilder.buildStopCommand(), callback);
        }

        // Indexes 10, 20 and so on each send a read command for index 0.
        if (index % 10 == 0) {
            if (sender != null) sender.writeNoResponse(commandBuilder.buildReadCommand(0), callback);
        }
        if(chunks != null) {

            int dataSize = frame.length - 5;
            byte[] data = new byte[dataSize];
            System.arraycopy(frame, 4, data, 0, dataSize);
            chunks[index - 1] = data;
            // Completion follows the arrival of the last index; finishAssembly then checks every
            // slot.
            if (index == totalCount) {
                cancelTimeout();
                finishAssembly();
            }
        } else {
            cancelTimeout();
            String s = HexUtil.bytesToHex(frame);
        }
    }

    private void finishAssembly() {
        if (chunks[chunks.length - 1] == null) {
            chunks = null;
            return;
        }

        // Slots are joined at chunkSize strides, so 3 slots with chunkSize 15 and a 6-byte tail
        // give 36 bytes; a gap or oversized slot drops the session without calling the listener.
        int len = chunkSize * (chunks.length - 1) + chunks[chunks.length - 1].length;
        int pos = 0;
        byte[] s = new byte[len];
        for (int i = 0; i < chunks.length; i++) {
            byte[] dd = chunks[i];
            if (dd == null || (i < chunks.length - 1 && dd.length > chunkSize)) {
                chunks = null;
                return;
            }
            System.arraycopy(dd, 0, s, pos, dd.length);
            pos += chunkSize;
        }
        listener.onComplete(s);
        chunks = null;
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    private void startTimeout() {
        if (timeoutTask != null) timeoutTask.cancel();
        timeoutTask = new TimeoutTask();
        // One-shot 500 ms delay; each start frame cancels the pending task before scheduling a new
        // one.
        timer.schedule(timeoutTask, 500);
    }
    private boolean isValidFrame(byte[] command) {
        if (command == null || command.length < 4) {
            return false;
        }
        if (command[command.length - 1] != Checksum.xor(command, command.length - 1)) {
            return false;
        }
        return true;
    }
    private boolean isMultiFrame(byte[] command) {
        if (command == null || command.length == 0) return false;
        return ((command[1] & 0x80)) != 0;
    }
    private boolean isAck(byte[] command) {
        if (command == null) return false;
        // Any frame starting 0xA0 counts as an ack, the same lead byte CommandSplitter uses for
        // control commands, and is checked before the multi-frame flag.
        if (command[0] == (byte)0xA0) return true;
        return false;
    }


    private int parseTotal(byte[] command) {
        // 15-bit total with the flag masked off: 0x80 0x0C gives 12.
        return ((command[1] & 0x7F) << 8) | (command[2] & 0xFF);
    }


    public class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // Reports error -2 through callback and clears timeoutTask, leaving chunks and the
            // counters as they are.
            if (callback != null) callback.onError(-2, "接收数据超时");
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        }

        private TimeoutTask() {
        }
    }
}
