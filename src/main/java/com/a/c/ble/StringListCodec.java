/*
 * Encodes an array of hex strings into a nested tag-length-value block and decodes such blocks
 * back. encode prefixes each item with its 1-based position and a length from encodeLength, then
 * wraps the joined items in a 0x80 tag plus their total length. decode reverses this through
 * readLength and returns an empty array for any malformed input.
 */
package com.a.c.ble;

import java.util.ArrayList;

public class StringListCodec {
    public byte command;
    public String[] values;
    public StringListCodec(String[] values) {
        this.values = values;
    }

    public byte[] encode() {
        // encode also sets this field as a side effect, so it holds 0x80 after the first call.
        command = (byte) 0x80;
        ArrayList<byte[]> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            byte[] bytes = BluetoothLog.hexToBytes(values[i]);
            byte[] length = encodeLength(bytes.length);
            byte[] content = new byte[1 + length.length + bytes.length];
            // Item tags are positions starting at 1; past 255 items the cast wraps the tag.
            content[0] = (byte) (i + 1);
            System.arraycopy(length, 0, content, 1, length.length);
            System.arraycopy(bytes, 0, content, 1 + length.length, bytes.length);
            list.add(content);
        }
        byte[] bytes = BluetoothLog.concat(list);
        byte[] length = encodeLength(bytes.length);
        byte[] content = new byte[1 + length.length + bytes.length];
        content[0] = command;
        System.arraycopy(length, 0, content, 1, length.length);
        System.arraycopy(bytes, 0, content, 1 + length.length, bytes.length);
        return content;
    }

    /**
     * Under 128 the length is one byte. Otherwise a byte of 0x80 plus the count of length bytes
     * precedes the length in big-endian order: 300 is hex 12c, padded to 012c, giving 0x82 0x01
     * 0x2C.
     */
    public final byte[] encodeLength(int length) {
        if (length < 128) {
            return new byte[] {(byte) length};
        } else {
            String s = Integer.toHexString(length);
            if (s.length() % 2 != 0) {
                s = "0" + s;
            }
            byte[] bytes = BluetoothLog.hexToBytes(s);
            byte b = (byte) (bytes.length + (byte) 0x80);
            byte[] resp = new byte[1 + bytes.length];
            resp[0] = b;
            System.arraycopy(bytes, 0, resp, 1, bytes.length);
            return resp;
        }
    }

    public static String[] decode(byte[] encoded) {
        if (encoded == null || encoded.length < 2) {
            return new String[0];
        }
        byte[] bytes = new byte[encoded.length - 1];
        System.arraycopy(encoded, 1, bytes, 0, encoded.length - 1);
        int[] length;
        try {
            length = readLength(bytes);
        } catch (IllegalArgumentException e) {
            return new String[0];
        }
        // The array must be exactly tag, first length byte, extra length bytes and content. The
        // long sum avoids int overflow from a huge decoded length.
        if (2L + length[0] + length[1] != encoded.length) {
            return new String[0];
        }
        byte[] content = new byte[length[0]];
        System.arraycopy(bytes, 1 + length[1], content, 0, length[0]);
        ArrayList<String> list = new ArrayList<>();
        // Each pass drops one item's tag byte, reads its length, copies the value out as a hex
        // string and continues on the rest. A single leftover byte fails in readLength and empties
        // the whole result.
        while (content.length > 0) {
            byte[] contentByte = new byte[content.length - 1];
            System.arraycopy(content, 1, contentByte, 0, content.length - 1);
            int[] contentLength;
            try {
                contentLength = readLength(contentByte);
            } catch (IllegalArgumentException e) {
                return new String[0];
            }
            // Rejects an item whose declared length runs past the remaining bytes.
            if (1L + contentLength[1] + contentLength[0] > contentByte.length) {
                return new String[0];
            }
            byte[] stringContent = new byte[contentLength[0]];
            System.arraycopy(contentByte, 1 + contentLength[1], stringContent, 0, contentLength[0]);
            list.add(BluetoothLog.toHexString(stringContent));
            byte[] newContent = new byte[contentByte.length - 1 - contentLength[1] - contentLength[0]];
            System.arraycopy(contentByte, 1 + contentLength[1] + contentLength[0], newContent, 0, newContent.length);
            content = newContent;
        }
        String[] result = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Returns the decoded length and the number of extra length bytes after the first byte, which
     * is zero for the short form.
     */
    public static int[] readLength(byte[] bytes) {
        if (bytes == null || bytes.length < 1) {
            throw new IllegalArgumentException("missing length");
        }
        int tempLength = bytes[0] & 0xff;
        int headerLength = 0;
        if (tempLength >= 128) {
            // Subtraction binds before the &, so this masks with 127 and keeps the low seven bits
            // as the byte count; 0x82 gives 2.
            headerLength = tempLength & 0xFF - 128;
            if (headerLength > bytes.length - 1) {
                throw new IllegalArgumentException("truncated length");
            }
            byte[] newTempLength = new byte[headerLength];
            System.arraycopy(bytes, 1, newTempLength, 0, headerLength);
            tempLength = Integer.parseInt(BluetoothLog.toHexString(newTempLength), 16);
        }
        return new int[] {tempLength, headerLength};
    }
}
