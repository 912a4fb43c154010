/*
 * Splits one record's hex string into fixed-position fields at construction. Only the amount is
 * converted, from hex to a decimal string.
 */
package com.dalviza.blecardsdk.libaries.card_service.bean;

/**
 * 交易记录：0018文件一条（联机序号2、透支限额3、金额4、交易类型1、终端编号6、日期4、时间3），金额为十进制分
 */
public class CardTransactionRecord {
    private final String onlineSn;
    private final String overdrawLimit;
    private final String transAmount;
    private final String transType;
    private final String terminalNo;
    private final String transDate;
    private final String transTime;

    public CardTransactionRecord(String hex) {
        onlineSn = hex.substring(0, 4);
        overdrawLimit = hex.substring(4, 10);
        // Parsing as long keeps amounts above 0x7FFFFFFF positive; for example, 00000064 becomes
        // "100".
        transAmount = String.valueOf(Long.parseLong(hex.substring(10, 18), 16));
        transType = hex.substring(18, 20);
        terminalNo = hex.substring(20, 32);
        transDate = hex.substring(32, 40);
        // Input shorter than 46 hex characters throws StringIndexOutOfBoundsException here or at
        // an earlier substring.
        transTime = hex.substring(40, 46);
    }

    public String getOnlineSn() {
        return onlineSn;
    }

    public String getOverdrawLimit() {
        return overdrawLimit;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public String getTransType() {
        return transType;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }
}
