package com.syviNo.bleapi.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * syviNo AirSync frames: a notification frame is cut into its fields and the segment data handed
 * on.
 */
public class FrameAssemblerTest {

    @Test
    public void fieldLongerThan127BytesIsReadWithItsTwoByteLength() {
        // segment: 2 head bytes, 0x80 (first and only segment), data length 124, data, xor of
        // bytes 1 to the one before last
        byte[] data = new byte[124];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + 1);
        }
        ByteArrayOutputStream segment = new ByteArrayOutputStream();
        segment.write(0x33);
        segment.write(0x01);
        segment.write(0x80);
        segment.write(data.length);
        segment.write(data, 0, data.length);
        byte[] head = segment.toByteArray();
        byte xor = 0;
        for (int i = 1; i < head.length; i++) {
            xor ^= head[i];
        }
        segment.write(xor);

        // 8-byte head, field 1 (2 bytes), field 2 with the 129-byte segment (length 0x81 0x01),
        // field 3
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[] {(byte) 0xFE, 0x01, 0x00, (byte) 146, 0x75, 0x31, 0x00, 0x01,
                0x0A, 0x02, 0x08, 0x00, 0x12, (byte) 0x81, 0x01}, 0, 15);
        frame.write(segment.toByteArray(), 0, 129);
        frame.write(0x18);
        frame.write(0x00);

        AtomicReference<byte[]> got = new AtomicReference<>();
        new FrameAssembler(95, 15, got::set).onData(frame.toByteArray());
        assertArrayEquals(data, got.get());
    }

    @Test
    public void messageCutShortByAMalformedFrameIsNotDelivered() {
        // two segments, a frame each; the second frame comes as a bare 4-byte header
        List<byte[]> frames = new MtuSplitter(95, 200).split(new byte[150]);
        AtomicReference<byte[]> got = new AtomicReference<>();
        FrameAssembler assembler = new FrameAssembler(95, 15, got::set);
        assembler.onData(frames.get(0));
        assembler.onData(new byte[] {(byte) 0xFE, 0x01, 0x00, 0x04});
        assertNull(got.get());
    }

    @Test
    public void frameWithAnEmptyTransferFieldIsDeliveredWhole() {
        // 8-byte head, field 1 holding 12 bytes, an empty field 2, field 3; sent in two chunks
        byte[] frame = {(byte) 0xFE, 0x01, 0x00, 26, 0x75, 0x31, 0x00, 0x01, 0x0A, 12,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0x12, 0x00, 0x18, 0x00};
        AtomicReference<byte[]> got = new AtomicReference<>();
        FrameAssembler assembler = new FrameAssembler(95, 15, got::set);
        assembler.onData(Arrays.copyOfRange(frame, 0, 13));
        assembler.onData(Arrays.copyOfRange(frame, 13, 26));
        assertArrayEquals(frame, got.get());
    }
}
