/*
 * Builds card APDUs as hex strings, with HexEncoder formatting each numeric field. The build
 * overloads choose select, read-record or load-initialise by argument count. The short file
 * identifier is the low five bits of the file id.
 */
package com.dalviza.blecardsdk.libaries.apdu;

import com.dalviza.blecardsdk.libaries.protocol_mode.codec.HexEncoder;

/**
 * 卡片APDU构造：文件标识如"0015"，短文件标识取其低字节
 */
public class CommandBuilder {

    /** 选择文件/目录：00A4000002 + 文件标识 */
    public static String selectFile(String fileId) {
        return "00A4000002" + fileId;
    }

    /** 按短文件标识读二进制：00B0 (80|SFI) 偏移 长度 */
    public static String readBinary(String fileId, int offset, int length) {
        // For example, fileId 0015 gives SFI 0x15, so P1 becomes 0x95.
        return "00B0" + HexEncoder.intToHex(0x80 | sfi(fileId)) + HexEncoder.intToHex(offset) + HexEncoder.intToHex(length);
    }

    /** 读记录：00B2 记录号 (SFI<<3|4) 长度，其后追加extra */
    public static String readRecord(String fileId, int record, int length, String[] extra) {
        StringBuilder sb = new StringBuilder("00B2").append(HexEncoder.intToHex(record))
                .append(HexEncoder.intToHex((sfi(fileId) << 3) | 4)).append(HexEncoder.intToHex(length));
        for (String s : extra) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static String build(String fileId) {
        return selectFile(fileId);
    }

    public static String build(String fileId, int record, int length) {
        return readRecord(fileId, record, length, new String[0]);
    }

    /**
     * 圈存初始化：805000 + 交易类型 + 0B + 密钥索引 + 金额(4) + 终端编号(6) + 10
     */
    public static String build(String processType, String keyIndex, int amount, String terminalNo) {
        // Only the amount is formatted, padded to 8 hex digits. processType, keyIndex and
        // terminalNo are inserted as given, so they must already be hex of the right length.
        return "805000" + processType + "0B" + keyIndex + HexEncoder.toHex(amount, 8) + terminalNo + "10";
    }

    private static int sfi(String fileId) {
        return HexEncoder.hexToInt(fileId) & 0x1F;
    }
}
