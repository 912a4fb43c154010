/*
 * Static helpers that turn hex strings into bytes and back, join byte chunks into one array, and
 * log data as uppercase hex at debug level under the BleProtocol tag.
 */
package com.bluetooth.protocol;

import android.util.Log;

import java.util.ArrayList;

/**
 * Hex conversion for frames, and debug logging of the bytes sent and received.
 */
public class HexLogger {

    private static final String TAG = "BleProtocol";

    public static byte[] fromHex(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public static String fromBytes(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    public static String bytesToHex(byte[] data) {
        // Null yields an empty string, so log does not throw on null data.
        return data == null ? "" : fromBytes(data);
    }

    /**
     * The first pass sizes the result and the second copies each part in order. For example, parts
     * of 3 and 2 bytes give 5 bytes, with the second part at offset 3.
     */
    public static byte[] concat(ArrayList<byte[]> parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] joined = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, joined, offset, part.length);
            offset += part.length;
        }
        return joined;
    }

    public static void log(byte[] data) {
        Log.d(TAG, bytesToHex(data));
    }
}
