/*
 * Rebuilds messages from frames laid out as ChunkedFrameSplitter writes them and passes each to
 * the callback. Frames failing the XOR check are dropped. A set top bit in byte 1 marks a header
 * carrying the frame count, and other frames are filed by the sequence number in bytes 1 and 2.
 * chunks is the only state kept between calls: a new header replaces it and assemble clears it.
 */
package com.syviNo.bleapi.frame;

import com.syviNo.bleapi.gatt.BleChecksum;

public class FrameDecoder implements PacketListener {
    private byte[][] chunks = null;

    private Callback listener;

    public FrameDecoder(Callback callback) {
        this.listener = callback;
    }

    @Override
    public void onData(byte[] frame) {
        if (!isValidFrame(frame)) {

            return;
        }
        if (isMultiFrame(frame)) {
            int total = parseTotal(frame);
            // A one-frame message is delivered at once, taking the bytes between the three header
            // bytes and the checksum byte.
            if (total == 1) {
                byte[] value = new byte[frame.length - 4];
                System.arraycopy(frame, 3, value, 0, value.length);
                listener.onData(value);
            } else {
                // A count of zero, as the splitter sends for empty input, or a multi-frame header
                // under 18 bytes is ignored.
                if (total < 1 || frame.length < 3 + 15) {
                    return;
                }
                chunks = new byte[total][];
                byte[] chunk = new byte[15];
                System.arraycopy(frame, 3, chunk, 0, chunk.length);
                chunks[0] = chunk;
            }
        } else {
            if (chunks == null) return;
            // Sequence 2 is the second frame and lands in chunks[1]. Numbers outside 1 to
            // chunks.length are dropped.
            int seq = (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF);
            if (seq < 1 || seq > chunks.length) {
                return;
            }

            byte[] value = new byte[frame.length - 4];
            System.arraycopy(frame, 3, value, 0, frame.length - 4);
            chunks[seq - 1] = value;

            // Assembly runs only when the last sequence number arrives. If any earlier frame is
            // still missing, assemble reports null.
            if (seq == chunks.length) {
                assemble();
            }
        }
    }

    private void assemble() {
        // 检查最后一个分片是否被正确设置
        if (chunks[chunks.length - 1] == null) {

            chunks = null;
            listener.onData(null);
            return;
        }

        // Three chunks with 10 bytes in the last give 2 * 15 + 10 = 40.
        int totalLength = (chunks.length - 1) * 15 + chunks[chunks.length - 1].length;
        byte[] result = new byte[totalLength];

        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] == null || (i < chunks.length - 1 && chunks[i].length > 15)) {

                chunks = null;
                listener.onData(null);
                return;
            }
            System.arraycopy(chunks[i], 0, result, i * 15, chunks[i].length);
        }
        listener.onData(result);

        chunks = null;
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

    private int parseTotal(byte[] frame) {
        int headHi = frame[1] & 0x7F;
        return headHi << 8 | (frame[2] & 0xFF);
    }
}
