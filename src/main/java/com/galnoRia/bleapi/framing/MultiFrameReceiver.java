/*
 * Reassembles payloads sent in the XorChunkEncoder layout, where data starts at byte 3 and is
 * followed by one checksum byte, into 15-byte slots indexed by sequence number. onFrame checks the
 * checksum and opens a slot table on a first frame, marked by bit 7 of byte 1. Later frames fill
 * the slots, and deliverIfComplete joins them when the frame numbered with the total arrives. The
 * callback receives null if any slot is still empty at that point.
 */
package com.galnoRia.bleapi.framing;

import com.galnoRia.bleapi.link.XorChecksum;

/**
 * Basic multi-frame reassembler without loss recovery.
 *
 * MultiFrameReceiver 利用总帧数字段确定是否收齐所有帧。
 */
public class MultiFrameReceiver implements FrameHandler {
    private FrameHandler.PayloadCallback callback;
    private byte[][] chunks = null;

    public MultiFrameReceiver(FrameHandler.PayloadCallback callback) {
        this.callback = callback;
    }

    @Override
public void onFrame(byte[] data) {
    if (!isValid(data)) return;

        if (isMultiFrame(data)) {
        int total = readTotal(data);
        if (total < 1) return;
        // A single-frame message is delivered at once without touching the slot table, so a
        // transfer already in progress keeps its slots.
        if (total == 1) {
            byte[] payload = new byte[data.length - 4];
            System.arraycopy(data, 3, payload, 0, payload.length);
            callback.onPayload(payload);
            return;
        }

        // A first frame of a multi-frame message must carry at least 15 data bytes, and only the
        // first 15 are kept. Opening a new table throws away any partial message.
        if (data.length - 4 < 15) return;
        chunks = new byte[total][];
        byte[] first = new byte[15];
        System.arraycopy(data, 3, first, 0, first.length);
        chunks[0] = first;
    } else if (chunks != null) {
        int seq = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        // Later frames are ignored until a first frame has opened the table. seq must be between 1
        // and the total, the frame may carry at most 15 data bytes, and it is stored in slot seq -
        // 1.
        if (seq < 1 || seq > chunks.length || data.length - 4 > 15) return;
        byte[] chunk = new byte[data.length - 4];
        System.arraycopy(data, 3, chunk, 0, chunk.length);
        chunks[seq - 1] = chunk;
        if (seq == chunks.length) {
            deliverIfComplete();
        }
    }
}

    private void deliverIfComplete() {
        if (chunks[chunks.length - 1] == null) {
            chunks = null;
            callback.onPayload(null);
            return;
        }

        // Every slot except the last is assumed to hold 15 bytes. A 40-byte message sent as 15, 15
        // and 10 bytes gives 2 * 15 + 10 = 40.
        byte[] data = new byte[(chunks.length - 1) * 15 +
                chunks[chunks.length - 1].length];
        for (int i = 0; i < chunks.length; i++) {
            byte[] chunk = chunks[i];
            if (chunk == null) {
                chunks = null;
                callback.onPayload(null);
                return;
            }
            System.arraycopy(chunk, 0, data, i * 15, chunk.length);
        }

        callback.onPayload(data);
        chunks = null;
    }

    private boolean isValid(byte[] frame) {
        return frame != null && frame.length >= 4 && frame[frame.length - 1] == XorChecksum.xorFirst(frame, frame.length - 1);
    }

    private boolean isMultiFrame(byte[] frame) {
        return frame != null && frame.length != 0 && (frame[1] & 0x80) != 0;
    }

    private int readTotal(byte[] frame) {
        return ((frame[1] & 0x7F) << 8) | (frame[2] & 0xFF);
    }
}
