/*
 * Decodes the device reply held in WJVariables.gble_rec_valid_data into the matching shared
 * structure in WJVariables. Each decoder re-reads Content and Length, so it must run after the
 * reply to its own command arrives and before the next reply overwrites the buffer. Multi-reply
 * content is a count byte followed by length-prefixed items. lastStatusWord checks the first
 * item's status word for the single-reply decoders. Results are 0 for success, -1 for short or
 * malformed data, and 1 for a status word other than 90 00.
 */
package aldaria.etc.obu.service;

import java.util.List;

import aldaria.etc.obu.utility.CommonFunct;

/**
 * 应答数据解析：从 WJVariables.gble_rec_valid_data.Content 取数据写入对应结构，返回0成功。
 * 0x91 应答内容为 子指令 + 数据；0x92 应答内容为 条数 + (长度 + 应答APDU)*条数，明文指令之后可带64字节签名。
 */
public class WJInit {

    private static byte[] content() {
        return WJVariables.gble_rec_valid_data.Content;
    }

    private static int length() {
        return WJVariables.gble_rec_valid_data.Length;
    }

    /** 设备信息：0 序列号16，1 版本2，2 电量1，3 状态1，4 蓝牙MAC6 */
    public static int Decode_PROG_GetDeviceInformation(int item) {
        int[] sizes = {16, 2, 1, 1, 6};
        // Byte 0 of the content is the sub-command, so item n needs 1 + sizes[n] bytes. For
        // example, the 6-byte MAC at item 4 needs at least 7 bytes.
        if (item < 0 || item >= sizes.length || length() < 1 + sizes[item]) {
            return -1;
        }
        WJStructs.PROG_GetDeviceInformation info = WJVariables.gDeviceInformation;
        switch (item) {
            case 0:
                System.arraycopy(content(), 1, info.b_SN, 0, 16);
                break;
            case 1:
                System.arraycopy(content(), 1, info.b_Version, 0, 2);
                break;
            case 2:
                info.b_Battery = content()[1];
                break;
            case 3:
                info.b_ObuStatus = content()[1];
                break;
            // Only item 4 reaches this branch, because the range check has already rejected
            // anything outside 0 to 4.
            default:
                System.arraycopy(content(), 1, info.b_BleMAC, 0, 6);
        }
        return 0;
    }

    public static int Decode_PROG_GetDeviceSN() {
        // 17 bytes cover the sub-command byte plus the 16-byte serial number.
        if (length() < 17) {
            return -1;
        }
        WJVariables.gDeviceSN.cmdLength = length();
        System.arraycopy(content(), 1, WJVariables.gDeviceSN.b_SN, 0, 16);
        return 0;
    }

    /** 明文指令应答：逐条取出，剩余64字节为签名 */
    public static int Decode_PROG_TransMingwenCommand() {
        WJStructs.PROG_TransMingwenCommand cmd = WJVariables.gTransMingwenCommand;
        byte[] c = content();
        int len = length();
        if (len < 1) {
            return -1;
        }
        int count = c[0] & 0xff;
        // A count larger than the number of slots in b_apdulen is rejected before any slot is
        // written.
        if (count > cmd.b_apdulen.length) {
            return -1;
        }
        int i = 1;
        // Each item is one length byte followed by that many reply bytes. For content 02 03 AA BB
        // CC 02 90 00, the first pass copies AA BB CC and moves i from 1 to 5, and the second pass
        // copies 90 00 and leaves i at 8.
        for (int n = 0; n < count; n++) {
            if (i >= len) {
                return -1;
            }
            int itemLen = c[i] & 0xff;
            // If this check fails, the entries already copied stay in place, while b_apdulist and
            // cmdLength keep their previous values.
            if (i + 1 + itemLen > len) {
                return -1;
            }
            cmd.b_apdulen[n] = (byte) itemLen;
            System.arraycopy(c, i + 1, cmd.b_apdudata[n], 0, itemLen);
            i += 1 + itemLen;
        }
        cmd.b_apdulist = (byte) count;
        cmd.cmdLength = len;
        // The bytes after the last item count as a signature only when at least 64 remain, and
        // only the first 64 are kept.
        cmd.b_singedflag = len - i >= 64;
        if (cmd.b_singedflag) {
            System.arraycopy(c, i, cmd.b_singed, 0, 64);
        }
        return 0;
    }

    /** 单条应答的状态字，返回 -1 表示数据不完整，1 表示状态字不是9000 */
    private static int lastStatusWord(byte[] sw) {
        byte[] c = content();
        int len = length();
        // Requires a count of at least one, and a first item whose length byte is at least 2 and
        // fits inside the data.
        if (len < 2 || (c[0] & 0xff) < 1 || len < 2 + (c[1] & 0xff) || (c[1] & 0xff) < 2) {
            return -1;
        }
        // The status word is the last two bytes of the first item. For 01 04 AA BB 90 00, end is 6
        // and sw becomes 90 00, so the result is 0.
        int end = 2 + (c[1] & 0xff);
        sw[0] = c[end - 2];
        sw[1] = c[end - 1];
        return sw[0] == (byte) 0x90 && sw[1] == 0x00 ? 0 : 1;
    }

    public static int Decode_PROG_PIN() {
        // cmdLength is stored before the status check, so it is updated even when the reply is
        // rejected.
        WJVariables.gPIN.cmdLength = length();
        return lastStatusWord(WJVariables.gPIN.b_SW);
    }

    public static int Decode_PROG_Enter_Dir() {
        WJVariables.gEnter_Dir.cmdLength = length();
        return lastStatusWord(WJVariables.gEnter_Dir.b_SW);
    }

    /** 一条0018记录（联机序号2、透支限额3、金额4、类型1、终端6、日期4、时间3 + 状态字） */
    public static int Decode_PROG_ReadCardTransactionRecord() {
        WJStructs.PROG_ReadCardTransactionRecord r = WJVariables.gCardTransactionRecord;
        // When the status word is missing or is not 90 00, the record fields and cmdLength keep
        // their previous values.
        int status = lastStatusWord(r.b_SW);
        if (status != 0) {
            return status;
        }
        byte[] c = content();
        r.cmdLength = length();
        // The record starts at offset 2, after the count and length bytes, and ends at offset 24:
        // 2+3+4+1+6+4+3 = 23 bytes.
        System.arraycopy(c, 2, r.b_onlineSn, 0, 2);
        System.arraycopy(c, 4, r.b_overdrawLimit, 0, 3);
        System.arraycopy(c, 7, r.b_transAmount, 0, 4);
        r.b_transType = c[11];
        System.arraycopy(c, 12, r.b_terminalNo, 0, 6);
        System.arraycopy(c, 18, r.b_transDate, 0, 4);
        System.arraycopy(c, 22, r.b_transTime, 0, 3);
        return 0;
    }

    /** 多条0018记录（每条 长度 + 23字节记录 + 状态字），状态字不是9000的记录结束读取 */
    public static int ReadCardTransactionRecord_list(List<WJStructs.CardTransactionRecord> list) {
        byte[] c = content();
        int len = length();
        if (len < 1) {
            return -1;
        }
        int count = c[0] & 0xff;
        int i = 1;
        // The walk also stops when the data runs out before count items have been read, and it
        // still returns 0.
        for (int n = 0; n < count && i < len; n++) {
            int itemLen = c[i] & 0xff;
            // Records already appended stay in the list when a later item overruns the data and -1
            // is returned.
            if (i + 1 + itemLen > len) {
                return -1;
            }
            // 25 is the 23-byte record plus a 2-byte status word, which sits in the item's last
            // two bytes. Items that fail this test are skipped, and the walk moves on to the next
            // item.
            if (itemLen >= 25 && c[i + itemLen - 1] == (byte) 0x90 && c[i + itemLen] == 0x00) {
                int s = i + 1;
                WJStructs.CardTransactionRecord record = new WJStructs.CardTransactionRecord();
                // Passing end as the length limit makes each call render exactly the bytes from
                // the start offset up to, but not including, end.
                record.onlineSn = CommonFunct.byte_to_hexstring(c, s + 2, s, s + 2, "");
                record.overdrawLimit = CommonFunct.byte_to_hexstring(c, s + 5, s + 2, s + 5, "");
                // The 4-byte amount becomes decimal text: bytes 00 00 01 F4 give the hex string
                // 000001F4 and then "500".
                record.transAmount = String.valueOf(Long.parseLong(CommonFunct.byte_to_hexstring(c, s + 9, s + 5, s + 9, ""), 16));
                record.transType = CommonFunct.byte_to_hexstring(c[s + 9]);
                record.terminalNo = CommonFunct.byte_to_hexstring(c, s + 16, s + 10, s + 16, "");
                record.transDate = CommonFunct.byte_to_hexstring(c, s + 20, s + 16, s + 20, "");
                record.transTime = CommonFunct.byte_to_hexstring(c, s + 23, s + 20, s + 23, "");
                list.add(record);
            }
            i += 1 + itemLen;
        }
        return 0;
    }
}
