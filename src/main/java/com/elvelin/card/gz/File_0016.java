/*
 * Decodes a card's 0016 cardholder file from a fixed 55-byte buffer into trimmed GBK text fields
 * and an unsigned ID type.
 */
package com.elvelin.card.gz;

import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * 黔通卡 0016 文件（持卡人基本数据）。
 * 布局：持卡人身份标识1、本单位职工标识1、姓名20、证件号码32、证件类型1，共55字节。
 */
public class File_0016 implements Serializable {

    private static final Charset GBK = Charset.forName("GBK");

    private final byte[] data = new byte[55];

    public File_0016(byte[] f0016) {
        // Null or short input is accepted: missing bytes stay zero, so their text fields come back
        // empty and the ID type reads 0. Bytes beyond 55 are dropped.
        if (f0016 != null) {
            System.arraycopy(f0016, 0, data, 0, Math.min(f0016.length, data.length));
        }
    }

    public String getOwnerName() {
        return text(2, 20);
    }

    public String getIdNumber() {
        return text(22, 32);
    }

    public int getIdTYpe() {
        return data[54] & 0xFF;
    }

    private String text(int offset, int length) {
        int end = offset + length;
        while (end > offset && (data[end - 1] == 0 || data[end - 1] == (byte) 0xFF || data[end - 1] == ' ')) {
            end--;
        }
        return new String(data, offset, end - offset, GBK);
    }
}
