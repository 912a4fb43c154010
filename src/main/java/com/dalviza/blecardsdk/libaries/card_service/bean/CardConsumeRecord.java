/*
 * Stores a record's hex with a trailing 9000 status word removed; any other ending is kept
 * unchanged.
 */
package com.dalviza.blecardsdk.libaries.card_service.bean;

/**
 * 复合消费过程记录：0019文件一条（43字节，去掉状态字）
 */
public class CardConsumeRecord {
    private final String record;

    public CardConsumeRecord(String hex) {
        record = hex.endsWith("9000") ? hex.substring(0, hex.length() - 4) : hex;
    }

    public String getRecord() {
        return record;
    }
}
