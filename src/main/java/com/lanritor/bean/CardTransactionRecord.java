/*
 * Parses one hex record into the public fields. A null record, or one shorter than 46 hex
 * characters, returns false and changes nothing.
 */
package com.lanritor.bean;

/**
 * 用户卡交易记录（23 字节 + 状态字）：序号 2、透支限额 3、交易金额 4、交易类型 1、终端编号 6、日期 4、时间 3
 */
public class CardTransactionRecord {
    public String serialNo;
    public int amount;
    public String transType;
    public String terminalNo;
    public String transDate;
    public String transTime;

    public boolean parseFromString(String record) {
        if (record == null || record.length() < 46) {
            return false;
        }
        serialNo = record.substring(0, 4);
        // The overdraft limit at characters 4 to 10 is skipped. The amount is big-endian hex, so
        // "000003E8" gives 1000.
        amount = (int) Long.parseLong(record.substring(10, 18), 16);
        transType = record.substring(18, 20);
        terminalNo = record.substring(20, 32);
        transDate = record.substring(32, 40);
        transTime = record.substring(40, 46);
        return true;
    }
}
