package com.syviNo.bleapi.gatt;

public class BleChecksum {


    /**
     * 计算字节数组的异或校验和。
     *
     * @param data   输入的字节数组
     * @param length 校验和计算的长度。
     * @return 异或校验结果
     */
    public static byte xorChecksum(final byte[] data, final int length) {
        // length must not exceed data.length; zero or negative returns 0. Example: {0x01, 0x02,
        // 0x03} gives 0x00.
        byte checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum ^= data[i];
        }
        return checksum;
    }

    /**
     * 计算字节数组指定范围的异或校验和。
     *
     * @param data      输入的字节数组
     * @param fromIndex 校验和计算的起始下标（包含）
     * @param toIndex   校验和计算的结束下标（不包含）
     * @return 异或校验结果
     */
    public static byte xorChecksumRange(final byte[] data, final int fromIndex, final int toIndex) {
        byte checksum = 0;
        // toIndex is exclusive; fromIndex equal to toIndex returns 0.
        for (int i = fromIndex; i < toIndex; i++) {
            checksum ^= data[i];
        }
        return checksum;
    }

    /**
     * 将计算的异或校验值返回为大写的16进制字符串
     *
     * @param srcBuf 输入的字节数组
     * @return 大写的16进制校验和字符串
     */
    public static String xorChecksumHex(byte[] srcBuf) {
        byte result[] = new byte[1];
        for (byte b : srcBuf) {
            result[0] = (byte) (result[0] ^ b);
        }
        String hexStr = Integer.toHexString(result[0] & 0xFF);
        // Pads to two digits, so 0x0A becomes "0A"; an empty array gives "00".
        hexStr = hexStr.length() == 1 ? '0' + hexStr : hexStr;
        return hexStr.toUpperCase();
    }
}
