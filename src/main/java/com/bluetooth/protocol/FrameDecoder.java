/*
 * Reassembles frames from incoming chunks and passes their payloads to a FrameListener. Profile 2
 * frames start with byte 80, carry a one-byte payload length at offset 3 and a 16-bit index at
 * offsets 1-2. The other supported profiles use frames that start with 0xFE 0x01, carry a 16-bit
 * total length at offsets 2-3 and a command at offsets 4-5. Both paths share one static buffer and
 * one static series list, so chunks from different devices or threads must not interleave between
 * calls. Multi-part status data is collected in the series and delivered once, joined with
 * HexLogger.concat.
 */
package com.bluetooth.protocol;

import java.util.ArrayList;

public class FrameDecoder {
    /**
     * Bytes of the frame being assembled, or null when no frame is in progress. While it is null,
     * a chunk starts a frame only if it begins with the expected header, so stray chunks are
     * dropped.
     */
    private static byte[] frameBuffer;
    /**
     * Payload parts of a multi-part status message, in arrival order. It is replaced with a new
     * list once the last part is delivered.
     */
    private static ArrayList<byte[]> dataSeries = new ArrayList<>();
    /**
     * Used by profile 2 only: the index of the first frame of the current series, which is 32768
     * plus the number of parts.
     */
    private static int seriesLength = 0;

    /**
     * Callbacks receive payloads with their headers removed. onError is called only when the
     * buffered bytes exceed the declared frame length.
     */
    public interface FrameListener {
        void onError(String msg);

        void onMessage(byte[] data);

        void onNotify(byte[] notify);

        void onStatus(byte[] status);
    }

    // Incoming chunks are buffered until the frame's declared length has arrived.
    public static void decode(int profileType, byte[] data, FrameListener listener) {
        // Profiles 1, 3, 4 and 5 take the 0xFE 0x01 path in the else branch, profile 2 takes this
        // branch, and any other value is ignored.
        if (profileType != 1 && profileType != 3 && profileType != 4 && profileType != 5) {
            if (profileType == 2) {
                byte[] buffered = frameBuffer;
                if (buffered == null) {
                    if (data.length >= 1 && data[0] == 80) {
                        frameBuffer = data;
                    }
                } else {
                    byte[] merged = new byte[buffered.length + data.length];
                    System.arraycopy(buffered, 0, merged, 0, buffered.length);
                    System.arraycopy(data, 0, merged, buffered.length, data.length);
                    frameBuffer = merged;
                }
                byte[] frame = frameBuffer;
                // Fewer than 4 bytes cannot yet hold the length byte, so the buffer is kept for
                // the next chunk.
                if (frame != null && frame.length >= 4) {
                    int payloadLength = frame[3] & 0xff;
                    // A frame has five bytes besides the payload: four header bytes before it and
                    // one trailing byte after it, which is dropped when the payload is copied.
                    int frameLength = payloadLength + 5;
                    if (frame.length == frameLength) {
                        frameBuffer = null;
                        // A frame with an empty payload is consumed without any callback.
                        if (frame.length > 5) {
                            byte[] payload = new byte[frame.length - 5];
                            System.arraycopy(frame, 4, payload, 0, frame.length - 5);
                            // The index is big-endian from bytes 1 and 2. PacketSplitter numbers a
                            // series of n parts as 32768 + n, 2, 3, …, n. For n = 3 the indexes
                            // are 32771, 2, 3, so the series ends when the index equals 32771 -
                            // 32768.
                            int index = (frame[2] & 0xff) + (frame[1] << 8 & 0xff00);
                            if (dataSeries.size() == 0) {
                                seriesLength = index;
                                // A first index of 32769 means a one-part message, which is
                                // delivered at once. An index of 32768 or less with no series open
                                // is discarded.
                                if (index > 32769) {
                                    dataSeries.add(payload);
                                } else if (index == 32769) {
                                    listener.onStatus(payload);
                                }
                            } else {
                                dataSeries.add(payload);
                                if (seriesLength - 32768 == index) {
                                    byte[] joined = HexLogger.concat(dataSeries);
                                    dataSeries = new ArrayList<>();
                                    listener.onStatus(joined);
                                }
                            }
                        }
                    } else if (frame.length > frameLength) {
                        // Too many bytes means the chunks did not line up with the declared
                        // length. The buffer is dropped so the next header can start fresh.
                        frameBuffer = null;
                        listener.onError("\u6570\u636e\u5e27\u957f\u5ea6\u8d8a\u754c");
                    }
                }
            }
        } else {
            byte[] buffered = frameBuffer;
            if (buffered == null) {
                if (data.length >= 2 && (data[0] & 0xff) == 254 && data[1] == 1) {
                    frameBuffer = data;
                }
            } else {
                byte[] merged = new byte[buffered.length + data.length];
                System.arraycopy(buffered, 0, merged, 0, buffered.length);
                System.arraycopy(data, 0, merged, buffered.length, data.length);
                frameBuffer = merged;
            }
            byte[] frame = frameBuffer;
            // Eight header bytes are needed before the length and command can be read, so shorter
            // buffers wait for more chunks.
            if (frame != null && frame.length >= 8) {
                // Unlike profile 2, the declared length counts the whole frame including the
                // header. For example, bytes 2-3 of 0x00 0x20 mean a 32-byte frame with a 24-byte
                // payload.
                int frameLength = (frame[2] << 8) + (frame[3] & 0xff);
                if (frame.length == frameLength) {
                    int command = (frame[4] << 8) + (frame[5] & 0xff);
                    int payloadLength = frame.length - 8;
                    byte[] payload = new byte[payloadLength];
                    System.arraycopy(frame, 8, payload, 0, frame.length - 8);
                    // The buffer is cleared before dispatch, so a listener that calls decode again
                    // starts from an empty buffer.
                    frameBuffer = null;
                    if (command == 10001) {
                        listener.onMessage(payload);
                    } else if (command == 10003) {
                        listener.onNotify(payload);
                    } else if (command == 10002 && payloadLength >= 4) {
                        // For command 10002, the payload holds a PacketSplitter packet starting at
                        // offset 4, with its byte count in payload[3]. The strict check requires
                        // at least one more payload byte after that packet.
                        int chunkLength = payload[3] & 0xff;
                        if (chunkLength + 4 < payloadLength) {
                            byte[] chunk = new byte[chunkLength];
                            System.arraycopy(payload, 4, chunk, 0, chunkLength);
                            // Profile 4 packets have no sequence byte: the segment marker is at
                            // chunk[1], the data starts at chunk[3], and one trailing byte
                            // follows.
                            if (profileType != 1 && profileType != 3 && profileType != 5) {
                                if (chunkLength > 4) {
                                    int partLength = chunkLength - 4;
                                    byte[] part = new byte[partLength];
                                    System.arraycopy(chunk, 3, part, 0, partLength);
                                    if (dataSeries.size() == 0) {
                                        // Marker values follow PacketSplitter: 128 plus the
                                        // remaining count on the first part, the count left on
                                        // later parts, and 0 on the last. So 128 alone is a
                                        // single-part message, a value above 128 opens a series,
                                        // and a value below 128 with no series open is dropped.
                                        if ((chunk[1] & 0xff) > 128) {
                                            dataSeries.add(part);
                                        } else if ((chunk[1] & 0xff) == 128) {
                                            listener.onStatus(part);
                                        }
                                    } else {
                                        dataSeries.add(part);
                                        if ((chunk[1] & 0xff) == 0) {
                                            byte[] joined = HexLogger.concat(dataSeries);
                                            dataSeries = new ArrayList<>();
                                            listener.onStatus(joined);
                                        }
                                    }
                                }
                            } else if (chunkLength > 5) {
                                // Profiles 1, 3 and 5 add a sequence byte at chunk[1], which moves
                                // the marker to chunk[2] and the data to chunk[4]. A 10-byte part
                                // therefore arrives as a 15-byte chunk.
                                int partLength = chunkLength - 5;
                                byte[] part = new byte[partLength];
                                System.arraycopy(chunk, 4, part, 0, partLength);
                                if (dataSeries.size() == 0) {
                                    if ((chunk[2] & 0xff) > 128) {
                                        dataSeries.add(part);
                                    } else if ((chunk[2] & 0xff) == 128) {
                                        listener.onStatus(part);
                                    }
                                } else {
                                    dataSeries.add(part);
                                    if ((chunk[2] & 0xff) == 0) {
                                        byte[] joined = HexLogger.concat(dataSeries);
                                        dataSeries = new ArrayList<>();
                                        listener.onStatus(joined);
                                    }
                                }
                            }
                        }
                    }
                } else if (frame.length > frameLength) {
                    // Overflow is handled the same way as in the profile 2 path.
                    frameBuffer = null;
                    listener.onError("\u6570\u636e\u5e27\u957f\u5ea6\u8d8a\u754c");
                }
            }
        }
    }
}
