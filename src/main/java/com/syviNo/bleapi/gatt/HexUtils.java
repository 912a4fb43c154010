/*
 * Converts between hex text and bytes, and XORs every byte except the last so a trailing checksum
 * byte can be compared with it.
 */
package com.syviNo.bleapi.gatt;

public class HexUtils {
    public static byte[] hexToBytes(String data) {
        // Odd-length input drops its last character; "0A1" gives {0x0A}.
        byte nBytes[] = new byte[data.length() / 2];
        for (int i=0;i<data.length()/2;++i){
            int nInt=Integer.parseInt(data.substring(i*2, i*2+2),16);
            nBytes[i]=(byte)(nInt&0xFF);
        }
        return nBytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input yields null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (byte byteChar : bytes) {
            // Output is lowercase and two digits per byte; 0x0F becomes "0f".
            String hexStr = Integer.toHexString(byteChar & 0xFF);
            if (hexStr.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexStr);
        }

        return stringBuilder.toString();
    }

    public static byte xorChecksumExceptLast(byte[] src) {
        byte result = 0;
        // A one-byte or empty array skips the loop and returns 0.
        for (int i = 0; i < src.length - 1; i++){
            result ^= src[i];
        }
        return result;
    }
}
