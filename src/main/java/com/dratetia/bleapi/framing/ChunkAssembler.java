/*
 * Reassembles XOR-checked frames into one message. receive drops frames under 4 bytes or with a
 * bad trailing checksum. It sends a first frame, marked by bit 7 of byte 1, to startMultiFrame and
 * sends every other frame to onChunk. A first frame carries the total count in bytes 1-2: a count
 * of 1 is delivered at once, otherwise a chunks array sized to the count becomes the open session.
 * Later frames fill slots by their 1-based index. The frame whose index equals the count triggers
 * finishAssembly, which joins the slots at a 15-byte stride, reports the result or null to the
 * listener and closes the session.
 */
package com.dratetia.bleapi.framing;

import com.dratetia.bleapi.ble.Checksum;

public class ChunkAssembler implements Frame {


    /**
     * Null while no multi-frame session is open; slot i holds the payload of the frame with index
     * i+1.
     */
    private byte[][] chunks=null;
    private FrameListener listener;

    public ChunkAssembler(FrameListener listener) {
        this.listener= listener;
    }

    @Override
    public void receive(byte[] chunk) {

        if (!isValidFrame(chunk)) {
            //数据包不完整
            return;
        }
        if (isMultiFrame(chunk)){
            startMultiFrame(chunk);
        }else {
            onChunk(chunk);
        }
    }

    private void startMultiFrame(byte[] chunk) {
        int totalCount = parseTotal(chunk);
        if (totalCount < 1) {
            return;
        }

        if (totalCount == 1) {
            // The payload runs from byte 3 up to, but not including, the checksum, so a 10-byte
            // frame gives 6 payload bytes.
            int len = chunk.length - 4;
            byte[] dst = new byte[len];
            System.arraycopy(chunk, 3, dst, 0, len);
            listener.onMessage(dst);
        } else {
            if (chunk.length - 4 < 15) {
                return;
            }
            // A new first frame replaces any session still being filled.
            chunks = new byte[totalCount][];
            byte[] firstPacket = new byte[15];
            System.arraycopy(chunk, 3, firstPacket, 0, firstPacket.length);
            chunks[0] = firstPacket;
        }
    }

    private void onChunk(byte[] frame) {
        if (chunks == null) {
            // 如果 chunks 为空，说明多包会话尚未成功启动，忽略此包。
            return;
        }

        // Big-endian index from bytes 1-2, so 0x00 0x03 fills slot 2; values outside 1..count are
        // dropped.
        int index = (((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF));
        if (index < 1 || index > chunks.length) {
            return;
        }

        byte[] data = new byte[frame.length - 4];
        System.arraycopy(frame, 3, data, 0, data.length);
        chunks[index - 1] = data;
        // Completion is decided by the last index arriving, not by every slot being filled;
        // finishAssembly checks for gaps.
        if (index == chunks.length) {
            finishAssembly();
        }
    }

    private void finishAssembly() {

        if (chunks[chunks.length - 1] == null) {
            chunks = null;
            listener.onMessage(null);
            return;
        }

        // Every slot but the last sits at a 15-byte stride, e.g. 3 slots with a 7-byte tail give
        // 15*2+7 = 37 bytes.
        int len = 15 * (chunks.length - 1) + chunks[chunks.length - 1].length;
        byte[] s = new byte[len];
        for (int i = 0; i < chunks.length; i++) {
            byte[] dd = chunks[i];
            if (dd == null || (i < chunks.length - 1 && dd.length > 15)) {
                chunks = null;
                listener.onMessage(null);
                return;
            }
            System.arraycopy(dd, 0, s, 15 * i, dd.length);
        }
        listener.onMessage(s);
        chunks = null;
    }

    private boolean isValidFrame(byte[] chunk) {
        if (chunk == null || chunk.length < 4) {
            return false;
        }
        // The last byte must match Checksum.xor computed with a length one short of the frame.
        if (chunk[chunk.length - 1] != Checksum.xor(chunk, chunk.length - 1)) {
            return false;
        }
        return true;
    }

    private boolean isMultiFrame(byte[] command) {
        if (command == null || command.length == 0) return false;
        // receive only calls this after isValidFrame has required 4 bytes, so byte 1 exists.
        return ((command[1] & 0x80)) != 0;
    }

    private int parseTotal(byte[] command) {
        // The flag bit is masked off, leaving a 15-bit count: 0x80 0x05 yields 5.
        return ((command[1] & 0x7F) << 8) | (command[2] & 0xFF);
    }

}
