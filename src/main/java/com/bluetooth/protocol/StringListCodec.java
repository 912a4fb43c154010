/*
 * Packs a list of hex-text entries into one tagged byte structure and unpacks it again. encode
 * turns each entry into [alias, length, bytes] and wraps the concatenation as [head, total length,
 * entries]. Lengths below 128 take one byte; longer ones take a count byte of 128 plus n, followed
 * by n big-endian bytes. decode reverses this but drops the head and alias bytes, returning only
 * the entry texts in order.
 */
package com.bluetooth.protocol;

import java.util.ArrayList;

public class StringListCodec {
    /**
     * encode writes this as -128 (0x80), and decode never checks it.
     */
    byte head;
    /**
     * Optional per-entry offsets added to the default alias of position + 1. Entries beyond the
     * array's length keep the default.
     */
    byte[] index;
    String[] texts;

    private StringListCodec() {
    }

    public StringListCodec(String[] texts) {
        this.texts = texts;
    }

    public byte[] encode() {
        this.head = Byte.MIN_VALUE;
        int index = 0;
        ArrayList<byte[]> a3s = new ArrayList<>();
        while (true) {
            String[] texts = this.texts;
            if (index < texts.length) {
                // encode converts each entry with HexLogger.fromHex, and decode converts it back
                // with HexLogger.fromBytes.
                byte[] text = HexLogger.fromHex(texts[index]);
                byte[] a3 = encodeLength(text.length);
                byte[] aliases = this.index;
                byte alias;
                if (aliases != null) {
                    int next = index + 1;
                    if (aliases.length >= next) {
                        alias = (byte) (next + aliases[index]);
                    } else {
                        alias = (byte) (index + 1);
                    }
                } else {
                    alias = (byte) (index + 1);
                }
                byte[] a32s = new byte[a3.length + 1 + text.length];
                a32s[0] = alias;
                System.arraycopy(a3, 0, a32s, 1, a3.length);
                System.arraycopy(text, 0, a32s, a3.length + 1, text.length);
                a3s.add(a32s);
                index++;
            } else {
                byte[] texts1 = HexLogger.concat(a3s);
                byte[] textLength = encodeLength(texts1.length);
                byte[] output = new byte[textLength.length + 1 + texts1.length];
                output[0] = this.head;
                System.arraycopy(textLength, 0, output, 1, textLength.length);
                System.arraycopy(texts1, 0, output, textLength.length + 1, texts1.length);
                return output;
            }
        }
    }

    private byte[] encodeLength(int length) {
        if (length < 128) {
            return new byte[]{(byte) length};
        }
        // Long form example: 300 becomes hex 12c, padded to 012c, giving bytes {0x01, 0x2C} and
        // prefix 130, so the result is {0x82, 0x01, 0x2C}.
        String lengthHex = Integer.toHexString(length);
        if (lengthHex.length() % 2 != 0) {
            lengthHex = "0" + lengthHex;
        }
        byte[] lengthBytes = HexLogger.fromHex(lengthHex);
        byte key = (byte) (lengthBytes.length + 128);
        byte[] output = new byte[lengthBytes.length + 1];
        output[0] = key;
        System.arraycopy(lengthBytes, 0, output, 1, lengthBytes.length);
        return output;
    }

    public static String[] decode(byte[] data) {
        if (data == null || data.length < 2) {
            return new String[0];
        }
        byte[] a3s = new byte[data.length - 1];
        System.arraycopy(data, 1, a3s, 0, data.length - 1);
        int[] result = readLength(a3s);
        // Input with bytes beyond the head, the length field and the declared body is rejected
        // with an empty result.
        if (result[1] + 2 + result[0] < data.length) {
            return new String[0];
        }
        byte[] a3real2 = new byte[result[0]];
        System.arraycopy(a3s, result[1] + 1, a3real2, 0, result[0]);
        ArrayList<String> texts = new ArrayList<>();
        while (a3real2.length > 0) {
            // Byte 0 of each entry is its alias, which is skipped here, so aliases are not
            // returned.
            byte[] a3s2 = new byte[a3real2.length - 1];
            System.arraycopy(a3real2, 1, a3s2, 0, a3real2.length - 1);
            int[] result2 = readLength(a3s2);
            // An entry that claims more bytes than remain makes the whole decode return an empty
            // array.
            if (result2[1] + 1 + result2[0] > a3s2.length) {
                return new String[0];
            }
            byte[] a3real3 = new byte[result2[0]];
            System.arraycopy(a3s2, result2[1] + 1, a3real3, 0, result2[0]);
            texts.add(HexLogger.fromBytes(a3real3));
            // What remains of the body after this entry's alias, length field and bytes; the loop
            // ends when nothing remains.
            byte[] a3real4 = new byte[(a3s2.length - 1 - result2[1]) - result2[0]];
            System.arraycopy(a3s2, result2[1] + 1 + result2[0], a3real4, 0, a3real4.length);
            a3real2 = a3real4;
        }
        String[] strings = new String[texts.size()];
        for (int i = 0; i < texts.size(); i++) {
            strings[i] = texts.get(i);
        }
        return strings;
    }

    // Returns {value length, number of extra length bytes}.
    private static int[] readLength(byte[] data) {
        int[] results = new int[2];
        results[0] = data[0] & 255;
        if (results[0] >= 128) {
            results[1] = (results[0] & 255) - 128;
            byte[] length = new byte[results[1]];
            System.arraycopy(data, 1, length, 0, results[1]);
            results[0] = Integer.parseInt(HexLogger.fromBytes(length), 16);
        }
        return results;
    }
}
