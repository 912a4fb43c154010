/*
 * Most fields stay as hex text; only the amount and the transaction type become numbers.
 */
package com.solnorix.etcobureader.reader;

import com.synevik.util.SimpleUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 0018交易明细记录。由卡片原始记录（23字节：交易序号2、透支限额3、交易金额4、交易类型1、
 * 终端机编号6、交易日期4、交易时间3）解析，或由OBU SDK批量读取结果逐项填入。
 */
public class HcbFile0018 implements Serializable {
    public String transactionTrack;
    public String overdraftLimit;
    public int amount;
    public int transactionType;
    public String terminalNumber;
    public String transactionDate;
    public String transactionTime;

    public HcbFile0018() {
    }

    public HcbFile0018(byte[] record) {
        // The slices use fixed offsets, so a record longer than 23 bytes is read only up to byte
        // 23; bytes 00 12 at the start give a track of "0012".
        transactionTrack = SimpleUtils.bytes2hex(Arrays.copyOfRange(record, 0, 2));
        overdraftLimit = SimpleUtils.bytes2hex(Arrays.copyOfRange(record, 2, 5));
        amount = SimpleUtils.ntohl(Arrays.copyOfRange(record, 5, 9));
        // The mask reads the type byte as unsigned, so 0x09 gives 9 and 0xFF gives 255 instead of
        // -1.
        transactionType = record[9] & 0xFF;
        terminalNumber = SimpleUtils.bytes2hex(Arrays.copyOfRange(record, 10, 16));
        transactionDate = SimpleUtils.bytes2hex(Arrays.copyOfRange(record, 16, 20));
        transactionTime = SimpleUtils.bytes2hex(Arrays.copyOfRange(record, 20, 23));
    }
}
