/*
 * Holds a 55-byte copy of the cardholder file and reads and writes its fields in place. The name
 * (offset 2, 20 bytes) and the ID number (offset 22, 32 bytes) are GBK text, and the ID type is
 * the unsigned byte at offset 54. toBytes returns a copy, so callers cannot change the internal
 * array.
 */
package com.solnorix.etc.shanxi;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 卡片0016文件（持卡人基本数据文件）。
 * 布局：持卡人身份标识1、本单位职工标识1、姓名20、证件号码32、证件类型1，共55字节。
 */
public class CardFile0016 implements Serializable {

    private static final Charset GBK = Charset.forName("GBK");

    private final byte[] data = new byte[55];

    public CardFile0016(byte[] f0016) {
        if (f0016 != null) {
            // Shorter input leaves the remaining bytes zero, and input longer than 55 bytes is cut
            // off. Null input gives an all-zero file.
            System.arraycopy(f0016, 0, data, 0, Math.min(f0016.length, data.length));
        }
    }

    public String getOwnerName() {
        return text(2, 20);
    }

    public void setHolderName(String name) {
        put(2, 20, name);
    }

    public String getIdNumber() {
        return text(22, 32);
    }

    public void setIdNumber(String idNumber) {
        put(22, 32, idNumber);
    }

    public int getIdType() {
        return data[54] & 0xFF;
    }

    public void setIdType(int idType) {
        // Only the low 8 bits are stored, so 256 reads back as 0.
        data[54] = (byte) idType;
    }

    public byte[] toBytes() {
        return data.clone();
    }

    private String text(int offset, int length) {
        int end = offset + length;
        // Trailing 0x00, 0xFF and space bytes are padding. For example, a name of 4 GBK bytes
        // followed by 16 zero bytes decodes only those 4 bytes.
        while (end > offset && (data[end - 1] == 0 || data[end - 1] == (byte) 0xFF || data[end - 1] == ' ')) {
            end--;
        }
        return new String(data, offset, end - offset, GBK);
    }

    private void put(int offset, int length, String value) {
        // Clearing the field first means a shorter new value leaves no tail of the old one. A
        // value longer than the field is cut at the byte, which can split a two-byte GBK
        // character.
        Arrays.fill(data, offset, offset + length, (byte) 0);
        byte[] bytes = value.getBytes(GBK);
        System.arraycopy(bytes, 0, data, offset, Math.min(bytes.length, length));
    }
}
