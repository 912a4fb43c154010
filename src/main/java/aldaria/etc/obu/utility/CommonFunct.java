/*
 * Renders bytes as uppercase two-digit hex, either a single byte or a bounded range with a
 * separator placed only between bytes.
 */
package aldaria.etc.obu.utility;

import java.util.Locale;

/**
 * 字节转十六进制字符串
 */
public class CommonFunct {
    public static String byte_to_hexstring(byte b) {
        return String.format(Locale.US, "%02X", b & 0xff);
    }

    public static String byte_to_hexstring(byte[] data, int length) {
        return byte_to_hexstring(data, length, 0, length, "");
    }

    /** data 中 [start, end) 的字节（不超过 length），各字节间以 separator 分隔 */
    public static String byte_to_hexstring(byte[] data, int length, int start, int end, String separator) {
        StringBuilder sb = new StringBuilder();
        // The loop stops at the first of end, length and the array size, so out-of-range bounds
        // shorten the text instead of throwing. For example, bytes 01 AB FF with start 1, end 3
        // and separator " " give "AB FF".
        for (int i = start; i < end && i < length && i < data.length; i++) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(byte_to_hexstring(data[i]));
        }
        return sb.toString();
    }
}
