/*
 * Converts between hex text and byte frames. Parse ignores spaces, and Frame2String writes
 * uppercase bytes separated by single spaces, so "50 80 01" survives a round trip.
 */
package aldaria.etc.obu.utility;

/**
 * 十六进制字符串与字节帧互转
 */
public class MyParse {
    public static byte[] Parse(String hex) {
        String h = hex.replace(" ", "");
        byte[] bytes = new byte[h.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String Frame2String(byte[] frame) {
        return CommonFunct.byte_to_hexstring(frame, frame.length, 0, frame.length, " ");
    }
}
