/*
 * Wraps a private copy of a card's 0015 file and reads or writes its fixed-offset fields in place.
 * Getters slice the array into raw bytes, single bytes, or hex text via SimpleUtils. Setters
 * overwrite the same ranges. toBytes returns a copy that keeps any bytes past offset 43.
 */
package com.elvelin.card.gz;

import com.synevik.util.SimpleUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 黔通卡 0015 文件（卡片发行基本数据）。
 * 布局：发卡方标识8、卡片类型1、卡片版本1、网络编号2、卡片内部编号8、启用日期4、到期日期4、
 * 车牌号12、用户类型1、车牌颜色1、车型1，共43字节；超出部分原样保留。
 */
public class File_0015 implements Serializable {

    private static final Charset GBK = Charset.forName("GBK");

    private final byte[] data;

    public File_0015(byte[] f0015) {
        if (f0015 == null || f0015.length < 43) {
            throw new IllegalArgumentException("0015文件长度错误:" + SimpleUtils.bytes2hex(f0015));
        }
        // Cloning isolates this object from the caller's array in both directions, so setters
        // never alter the caller's bytes.
        this.data = f0015.clone();
    }

    public byte[] getIssueID() {
        return Arrays.copyOfRange(data, 0, 8);
    }

    public byte getCardType() {
        return data[8];
    }

    public byte getVersion() {
        return data[9];
    }

    public byte[] getNetNo() {
        return Arrays.copyOfRange(data, 10, 12);
    }

    /**
     * 卡片内部编号（16位十六进制），卡号 = 网络编号 + 内部编号
     */
    public String getCardNo() {
        return SimpleUtils.bytes2hex(Arrays.copyOfRange(data, 12, 20));
    }

    /**
     * yyyyMMdd
     */
    public String getEffDate() {
        return SimpleUtils.bytes2hex(Arrays.copyOfRange(data, 20, 24));
    }

    public String getExpDate() {
        return SimpleUtils.bytes2hex(Arrays.copyOfRange(data, 24, 28));
    }

    public void setExpDate(String yyyyMMdd) {
        // Expects 8 hex digits, e.g. "20301231" becomes four bytes at offsets 24..27. If fewer
        // than four bytes decode, arraycopy throws.
        System.arraycopy(SimpleUtils.hex2bytes(yyyyMMdd), 0, data, 24, 4);
    }

    public String getLicenseNo() {
        int end = 40;
        // Trims trailing 0x00, 0xFF and space padding from the 12-byte plate field before GBK
        // decoding. A field made only of padding yields an empty string.
        while (end > 28 && (data[end - 1] == 0 || data[end - 1] == (byte) 0xFF || data[end - 1] == ' ')) {
            end--;
        }
        return new String(data, 28, end - 28, GBK);
    }

    public byte getUserType() {
        return data[40];
    }

    public byte getLiColor() {
        return data[41];
    }

    public void setLiColor(byte color) {
        data[41] = color;
    }

    /**
     * 车型（两位十六进制），如 "01"
     */
    public String getVeType() {
        return SimpleUtils.bytes2hex(new byte[]{data[42]});
    }

    public void setVeType(String veTypeHex) {
        // Only the first decoded byte is kept, so "01" stores 0x01.
        data[42] = SimpleUtils.hex2bytes(veTypeHex)[0];
    }

    public byte[] toBytes() {
        return data.clone();
    }
}
