/*
 * Splits input into frames of at most 15 payload bytes. Byte 0 is 0x50 OR the payload length.
 * Bytes 1-2 hold the total with bit 7 set on the first frame, or the 1-based block number on later
 * ones. The payload follows, then an XOR of all preceding bytes. The layout matches what
 * ChunkAssembler reads: payload from byte 3 and a trailing checksum.
 */
package com.dratetia.bleapi.framing;

import java.util.ArrayList;
import java.util.List;

/**
 * Each chunk contains a small header (length flag + sequence number) and an XOR checksum.
 */
public class XorChunkSplitter implements Splitter {

    private static final int MAX_PAYLOAD = 15;

    @Override
    public synchronized List<byte[]> split(byte[] input) {
        List<byte[]> chunks = new ArrayList<>();
        int index = 0;
        while (true) {
            int end = index + MAX_PAYLOAD;
            // The last frame takes the remainder; when the input length is a multiple of 15, end
            // reaches the length and the loop stops after a full frame, and empty input yields one
            // frame with no payload.
            int payloadSize = end > input.length ? input.length - index : MAX_PAYLOAD;
            chunks.add(buildChunk(input, index, payloadSize));
            if (end >= input.length) {
                break;
            }
            index = end;
        }
        return chunks;
    }

    private byte[] buildChunk(byte[] input, int offset, int length) {
        byte[] chunk = new byte[length + 4];
        // The length fits the low nibble because it never exceeds 15: 7 bytes give 0x57.
        chunk[0] = (byte) (0x50 | length);
        if (offset == 0) {
            int total = (input.length % MAX_PAYLOAD == 0)
                    ? (input.length / MAX_PAYLOAD)
                    : (input.length / MAX_PAYLOAD + 1);
            chunk[1] = (byte) (0x80 | ((total >> 8) & 0xFF));
            chunk[2] = (byte) (total & 0xFF);
        } else {
            // Block numbers are 1-based: offset 30 gives block 3.
            int block = offset / MAX_PAYLOAD + 1;
            chunk[1] = (byte) ((block >> 8) & 0xFF);
            chunk[2] = (byte) (block & 0xFF);
        }
        System.arraycopy(input, offset, chunk, 3, length);
        chunk[chunk.length - 1] = xorChecksum(chunk);
        return chunk;
    }

    /**
     * The last byte is still zero when this runs, so the result is the XOR of every byte before
     * it.
     */
    private static byte xorChecksum(byte[] data) {
        byte check = 0;
        for (byte b : data) {
            check ^= b;
        }
        return check;
    }
}
