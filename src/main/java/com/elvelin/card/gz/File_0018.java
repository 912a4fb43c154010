/*
 * Holds one copied 23-byte 0018 transaction record and exposes its fields as hex text, a single
 * byte, or an integer amount.
 */
package com.elvelin.card.gz;

import com.synevik.util.SimpleUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 黔通卡 0018 文件（交易明细）的一条记录，23字节：
 * 交易序号2、透支限额3、交易金额4、交易类型1、终端机编号6、交易日期4、交易时间3。
 */
public class File_0018 implements Serializable {

    private final byte[] data;

    public File_0018(byte[] record) throws Exception {
        if (record == null || record.length < 23) {
            // A plain checked Exception, so callers must catch or declare it.
            throw new Exception("0018记录长度错误");
        }
        // Only the first 23 bytes are copied, so a longer record loses its tail and toBytes always
        // returns 23 bytes.
        data = Arrays.copyOf(record, 23);
    }

    public String getTransactionTrack() {
        return hex(0, 2);
    }

    public void setTransactionTrack(String track) {
        // Expects four hex digits. Only the first two decoded bytes are written, at offsets 0..1.
        System.arraycopy(SimpleUtils.hex2bytes(track), 0, data, 0, 2);
    }

    public String getOverdraftLimit() {
        return hex(2, 3);
    }

    public int getAmount() {
        // The amount comes from the four bytes at offsets 5..8, converted by SimpleUtils.ntohl.
        return SimpleUtils.ntohl(Arrays.copyOfRange(data, 5, 9));
    }

    public byte getTransactionType() {
        return data[9];
    }

    public String getTerminalNumber() {
        return hex(10, 6);
    }

    public String getTransactionDate() {
        return hex(16, 4);
    }

    public String getTransactionTime() {
        return hex(20, 3);
    }

    public byte[] toBytes() {
        return data.clone();
    }

    private String hex(int offset, int length) {
        return SimpleUtils.bytes2hex(Arrays.copyOfRange(data, offset, offset + length));
    }
}
