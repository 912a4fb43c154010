/*
 * Converts bytes to lowercase hex and splits or reverses hex strings two characters at a time.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil;

/**
 * Hex helpers of the protobuf codec; hex text holds two characters per byte.
 */
public class HexUtils {

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from printing as eight digits: -1 prints as
            // ff, not ffffffff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** "AC02FF" gives {"AC", "02", "FF"} */
    public static String[] splitHex(String hex) {
        // An odd-length input loses its last character: "ABC" gives {"AB"}.
        String[] bytes = new String[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = hex.substring(i * 2, i * 2 + 2);
        }
        return bytes;
    }

    /** reverses the byte order: "AC02" gives "02AC" */
    public static String reverseHex(String hex) {
        StringBuilder sb = new StringBuilder();
        // Starts at the last full pair, so with an odd length the first character is dropped:
        // "ABC" gives "BC".
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
