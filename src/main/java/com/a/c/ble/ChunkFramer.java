/*
 * Splits an outgoing byte array into framed packets whose layout depends on the numeric type:
 * fixed-size slices each get a lead byte, a countdown or index field, a length and a trailing XOR
 * checksum. Types 2, 4 and 9 then cut each frame into pieces of at most 20 bytes, while the other
 * handled types return whole frames. The static sequence counter is shared by all calls and
 * advances once per call for types 1, 3, 5, 6 and 8. Unhandled types yield null.
 */
package com.a.c.ble;

import java.util.ArrayList;

public class ChunkFramer {
    /**
     * Stamped into byte 1 of each frame for types 1, 3, 5, 6 and 8. It cycles 1 through 15 and
     * persists between messages, so the order of calls decides each message's value.
     */
    public static byte sequence = 0x01;

    /**
     * Content must be non-null. An empty array gives an empty list, though types 1, 3, 5, 6 and 8
     * still advance the sequence.
     */
    public static ArrayList<byte[]> frame(int type, byte[] content) {
        if (type == 1 || type == 3 || type == 5 || type == 6 || type == 7 || type == 8) {
            //分包
            int max = content.length / ((type == 3 || type == 5 || type == 6) ? 92 : 95);
            // Types 3, 5 and 6 slice at 92 bytes; types 1, 7 and 8 slice at 95. For example, 200
            // bytes at 95 gives two full slices plus a 10-byte tail, so three frames.
            int left = content.length % ((type == 3 || type == 5 || type == 6) ? 92 : 95);

            ArrayList<byte[]> result = new ArrayList<>();
            for (int i = 0; i < max; i++) {
                byte[] chunk = new byte[((type == 3 || type == 5 || type == 6) ? 92 : 95)];
                System.arraycopy(content, i * ((type == 3 || type == 5 || type == 6) ? 92 : 95), chunk, 0, ((type == 3 || type == 5 || type == 6) ? 92 : 95));
                result.add(chunk);
            }

            // The tail keeps its true length, so the last frame is shorter and its length byte
            // records that.
            if (left > 0) {
                byte[] chunk = new byte[left];
                System.arraycopy(content, content.length - left, chunk, 0, left);
                result.add(chunk);
            }

            // Type 7 frames are 0x33, countdown, length, data, checksum, with no sequence byte,
            // and this path never advances the counter.
            if (type == 7) {
                for (int i = 0; i < result.size(); i++) {
                    byte[] chunk = result.get(i);
                    //封装Header和异或校验
                    int j = result.size() - i - 1;
                    // The countdown is the number of frames after this one, and the first frame
                    // also gets the high bit, so three frames carry 130, 1 and 0.
                    if (i == 0) {
                        j += 128;
                    }

                    int Length = chunk.length;
                    byte[] pack = new byte[1 + 2 + chunk.length + 1];
                    pack[0] = (byte) 0x33;

                    pack[1] = (byte) j;
                    pack[2] = (byte) Length;
                    System.arraycopy(chunk, 0, pack, 3, chunk.length);

                    pack[pack.length - 1] = 0;

                    // The XOR covers every byte after the 0x33 lead and before the checksum slot,
                    // so the lead byte is excluded.
                    for (int k = 1; k < pack.length - 1; k++) {
                        pack[pack.length - 1] ^= pack[k];
                    }
                    result.set(i, pack);
                }
            } else {
                for (int i = 0; i < result.size(); i++) {
                    byte[] chunk = result.get(i);
                    //封装Header和异或校验
                    int j = result.size() - i - 1;
                    if (i == 0) {
                        // Type 8 leaves the first frame's high bit clear; the other types on this
                        // path add 128.
                        if (type == 8) {
                            j += 0;
                        } else {
                            j += 128;
                        }
                    }

                    int Length = chunk.length;
                    // Layout is lead byte, sequence, countdown, length, data, checksum, so a full
                    // 95-byte slice becomes 99 bytes.
                    byte[] pack = new byte[1 + 3 + chunk.length + 1];
                    pack[0] = (byte) 0x33;
                    pack[1] = sequence;
                    pack[2] = (byte) j;
                    pack[3] = (byte) Length;
                    System.arraycopy(chunk, 0, pack, 4, chunk.length);

                    pack[pack.length - 1] = 0;

                    for (int k = 1; k < pack.length - 1; k++) {
                        pack[pack.length - 1] ^= pack[k];
                    }
                    result.set(i, pack);
                }
                // Advanced once per call after all frames are built, so every frame of one message
                // shares one sequence value.
                sequence++;

                // The value reaches at most 16 before this check, and 16 wraps back to 1, so 0 is
                // never stamped.
                if (sequence > 0xF) {
                    sequence = 1;
                }
            }

            return result;
        } else if (type == 9) {
            //分包
            int max = content.length / 92;
            int left = content.length % 92;

            ArrayList<byte[]> result1 = new ArrayList<>();
            for (int i = 0; i < max; i++) {
                byte[] chunk = new byte[92];
                System.arraycopy(content, i * 92, chunk, 0, 92);
                result1.add(chunk);
                BluetoothLog.toHexString(chunk);
            }

            if (left > 0) {
                byte[] chunk = new byte[left];
                System.arraycopy(content, content.length - left, chunk, 0, left);
                result1.add(chunk);
                BluetoothLog.toHexString(chunk);
            }

            // Type 9 uses a 16-bit big-endian index field. Later frames carry their 1-based
            // position, while the first frame carries the total frame count with bit 15 set; two
            // frames give 0x8002 and then 0x0002.
            for (int i = 0; i < result1.size(); i++) {
                byte[] chunk = result1.get(i);

                //封装Header和异或校验
                int j = i + 1;
                if (i == 0) {
                    j = result1.size() + 32768;
                }

                int Length = chunk.length;
                byte[] pack = new byte[1 + 2 + 2 + chunk.length + 1];
                pack[0] = (byte) 0x50;
                pack[1] = (byte) ((j & 0xFF00) >> 8);
                pack[2] = (byte) (j & 0xFF);
                // The length is also two big-endian bytes here, unlike the single length byte used
                // by type 2.
                pack[3] = (byte) ((Length & 0xFF00) >> 8);
                pack[4] = (byte) (Length & 0xFF);

                System.arraycopy(chunk, 0, pack, 5, chunk.length);

                pack[pack.length - 1] = 0;

                BluetoothLog.toHexString(pack);

                // Unlike the 0x33 types, this checksum starts at index 0 and so includes the 0x50
                // lead byte.
                for (int k = 0; k < pack.length - 1; k++) {
                    pack[pack.length - 1] ^= pack[k];
                }
                BluetoothLog.toHexString(pack);

                result1.set(i, pack);
            }

            // Each checksummed frame is cut in order into 20-byte pieces with a shorter last
            // piece, so a full 98-byte frame becomes four pieces of 20 and one of 18.
            ArrayList<byte[]> result = new ArrayList<>();
            for (byte[] array : result1) {
                int maxLength = array.length / 20;
                int leftLength = array.length % 20;
                for (int i = 0; i < maxLength; i++) {
                    byte[] chunk = new byte[20];
                    System.arraycopy(array, i * 20, chunk, 0, 20);
                    result.add(chunk);
                }
                if (leftLength > 0) {
                    byte[] chunk = new byte[leftLength];
                    System.arraycopy(array, array.length - leftLength, chunk, 0, leftLength);
                    result.add(chunk);
                }
            }

            return result;
        } else if (type == 2) {
            //分包
            int max = content.length / 92;
            int left = content.length % 92;

            ArrayList<byte[]> result1 = new ArrayList<>();
            for (int i = 0; i < max; i++) {
                byte[] chunk = new byte[92];
                System.arraycopy(content, i * 92, chunk, 0, 92);
                result1.add(chunk);
            }

            if (left > 0) {
                byte[] chunk = new byte[left];
                System.arraycopy(content, content.length - left, chunk, 0, left);
                result1.add(chunk);
            }

            // Framed like type 9 except for a one-byte length, so a full frame is 97 bytes and
            // splits into four pieces of 20 plus one of 17.
            for (int i = 0; i < result1.size(); i++) {
                byte[] chunk = result1.get(i);

                //封装Header和异或校验
                int j = i + 1;
                if (i == 0) {
                    j = result1.size() + 32768;
                }

                int Length = chunk.length;
                byte[] pack = new byte[1 + 2 + 1 + chunk.length + 1];
                pack[0] = (byte) 0x50;
                pack[1] = (byte) ((j & 0xFF00) >> 8);
                pack[2] = (byte) (j & 0xFF);
                pack[3] = (byte) Length;

                System.arraycopy(chunk, 0, pack, 4, chunk.length);

                pack[pack.length - 1] = 0;

                for (int k = 0; k < pack.length - 1; k++) {
                    pack[pack.length - 1] ^= pack[k];
                }

                result1.set(i, pack);
            }

            ArrayList<byte[]> result = new ArrayList<>();
            for (byte[] array : result1) {
                int maxLength = array.length / 20;
                int leftLength = array.length % 20;
                for (int i = 0; i < maxLength; i++) {
                    byte[] chunk = new byte[20];
                    System.arraycopy(array, i * 20, chunk, 0, 20);
                    result.add(chunk);
                }
                if (leftLength > 0) {
                    byte[] chunk = new byte[leftLength];
                    System.arraycopy(array, array.length - leftLength, chunk, 0, leftLength);
                    result.add(chunk);
                }
            }

            return result;
        } else if (type == 4) {
            //分包
            int max = content.length / 95;
            int left = content.length % 95;

            ArrayList<byte[]> result = new ArrayList<>();
            for (int i = 0; i < max; i++) {
                byte[] chunk = new byte[95];
                System.arraycopy(content, i * 95, chunk, 0, 95);
                result.add(chunk);
            }

            if (left > 0) {
                byte[] chunk = new byte[left];
                System.arraycopy(content, content.length - left, chunk, 0, left);
                result.add(chunk);
            }

            // Builds the same 0x33 frame as type 7, then splits it into 20-byte pieces; a full
            // 99-byte frame gives four pieces of 20 and one of 19.
            for (int i = 0; i < result.size(); i++) {
                byte[] chunk = result.get(i);
                //封装Header和异或校验
                int j = result.size() - i - 1;
                if (i == 0) {
                    j += 128;
                }

                int Length = chunk.length;
                byte[] pack = new byte[1 + 1 + 1 + chunk.length + 1];
                pack[0] = (byte) 0x33;
                pack[1] = (byte) j;
                pack[2] = (byte) Length;
                System.arraycopy(chunk, 0, pack, 3, chunk.length);

                pack[pack.length - 1] = 0;

                for (int k = 1; k < pack.length - 1; k++) {
                    pack[pack.length - 1] ^= pack[k];
                }
                result.set(i, pack);
            }

            ArrayList<byte[]> finalResult = new ArrayList<>();
            for (byte[] array : result) {
                int maxLength = array.length / 20;
                int leftLength = array.length % 20;
                for (int i = 0; i < maxLength; i++) {
                    byte[] chunk = new byte[20];
                    System.arraycopy(array, i * 20, chunk, 0, 20);
                    finalResult.add(chunk);
                }
                if (leftLength > 0) {
                    byte[] chunk = new byte[leftLength];
                    System.arraycopy(array, array.length - leftLength, chunk, 0, leftLength);
                    finalResult.add(chunk);
                }
            }

            return finalResult;
        } else {
            // Reached by any type outside 1 to 9, so callers must handle a null list.
            return null;
        }
    }
}
