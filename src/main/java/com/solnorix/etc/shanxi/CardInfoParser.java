/*
 * Wraps a private copy of the 0015 file and exposes its fields by fixed byte offsets, as raw
 * bytes, hex strings or GBK text for the plate. Setters write into that copy and toBytes returns a
 * fresh copy of the whole array, so a caller reads the file, changes fields and takes the bytes
 * back out. The later getters and setters forward to the primary ones under other names.
 */
package com.solnorix.etc.shanxi;

import com.synevik.util.SimpleUtils;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 卡片0015文件（卡片发行基本数据文件）解析。
 * 布局：发卡方标识8、卡片类型1、卡片版本1、网络编号2、卡片内部编号8、启用日期4、到期日期4、
 * 车牌号12、用户类型1、车牌颜色1、车型1，共43字节；超出部分原样保留。
 */
public class CardInfoParser implements Serializable {

    private static final Charset GBK = Charset.forName("GBK");

    private final byte[] data;

    public CardInfoParser(byte[] f0015) {
        // Null or short input throws with its content as hex; the clone keeps later changes to the
        // caller's array out.
        if (f0015 == null || f0015.length < 43) {
            throw new IllegalArgumentException("0015文件长度错误:" + (f0015 == null ? "null" : SimpleUtils.bytes2hex(f0015)));
        }
        this.data = f0015.clone();
    }

    public byte[] getIssueId() {
        return Arrays.copyOfRange(data, 0, 8);
    }

    public byte getCardType() {
        return data[8];
    }

    public void setCardType(byte cardType) {
        data[8] = cardType;
    }

    public byte getVersion() {
        return data[9];
    }

    /**
     * 网络编号，如 0x32 0x01（3201）
     */
    public byte[] getNetNo() {
        return Arrays.copyOfRange(data, 10, 12);
    }

    /**
     * 卡片内部编号（16位十六进制），卡号 = 网络编号 + 内部编号
     */
    public String getCardNo() {
        return SimpleUtils.bytes2hex(Arrays.copyOfRange(data, 12, 20));
    }

    public String getEffDate() {
        // Four bytes become eight hex characters, two per byte, in the yyyyMMdd order the setter
        // expects.
        return SimpleUtils.bytes2hex(Arrays.copyOfRange(data, 20, 24));
    }

    public void setEffDate(String yyyyMMdd) {
        // The hex string must decode to at least four bytes or arraycopy throws; only the first
        // four are written.
        System.arraycopy(SimpleUtils.hex2bytes(yyyyMMdd), 0, data, 20, 4);
    }

    public String getExpDate() {
        return SimpleUtils.bytes2hex(Arrays.copyOfRange(data, 24, 28));
    }

    public void setExpDate(String yyyyMMdd) {
        System.arraycopy(SimpleUtils.hex2bytes(yyyyMMdd), 0, data, 24, 4);
    }

    public String getLicenseNo() {
        int end = 40;
        // Scans back from byte 39 over trailing 0x00, 0xFF and spaces; a plate field of only
        // padding gives an empty string.
        while (end > 28 && (data[end - 1] == 0 || data[end - 1] == (byte) 0xFF || data[end - 1] == ' ')) {
            end--;
        }
        return new String(data, 28, end - 28, GBK);
    }

    public void setLicenseNo(String plate) {
        // Zeroing first clears a longer old plate; GBK bytes are cut at 12, so one Chinese
        // character plus six ASCII characters takes 2 + 6 = 8 bytes and fits.
        Arrays.fill(data, 28, 40, (byte) 0);
        byte[] plateBytes = plate.getBytes(GBK);
        System.arraycopy(plateBytes, 0, data, 28, Math.min(plateBytes.length, 12));
    }

    public byte getUserType() {
        return data[40];
    }

    public void setUserType(byte userType) {
        data[40] = userType;
    }

    public String getLiColor() {
        // Signed decimal of the byte, so setLiColor("200") reads back as "-56"; values 0 to 127
        // round-trip as written.
        return String.valueOf(data[41]);
    }

    public void setLiColor(String color) {
        // A non-numeric string throws NumberFormatException; only the low eight bits of the number
        // are kept.
        data[41] = (byte) Integer.parseInt(color);
    }

    /**
     * 车型（十六进制），如 "0b"
     */
    public String getVeType() {
        return SimpleUtils.bytes2hex(new byte[]{data[42]});
    }

    public void setVeType(String veTypeHex) {
        // Only the first decoded byte is used, so a longer hex string sets just byte 42.
        data[42] = SimpleUtils.hex2bytes(veTypeHex)[0];
    }

    public byte[] toBytes() {
        // A copy, so later setter calls do not change bytes already handed out.
        return data.clone();
    }

    // 各渠道调用方使用的同义名称

    public byte[] getNetworkNo() {
        return getNetNo();
    }

    public byte[] getNetNoBytes() {
        return getNetNo();
    }

    public byte[] getIssuer() {
        return getNetNo();
    }

    public String getCardSerial() {
        return getCardNo();
    }

    public String getCardSerialNo() {
        return getCardNo();
    }

    public String getSerialNo() {
        return getCardNo();
    }

    public String getCardId() {
        return getCardNo();
    }

    public byte getCardVersion() {
        return getVersion();
    }

    public byte getKeyVersion() {
        return getVersion();
    }

    public byte getFileVersion() {
        return getVersion();
    }

    public byte getCardStatus() {
        return getVersion();
    }

    public String getStartDate() {
        return getEffDate();
    }

    public void setStartDate(String yyyyMMdd) {
        setEffDate(yyyyMMdd);
    }

    public String getExpireDate() {
        return getExpDate();
    }

    public String getEndDate() {
        return getExpDate();
    }

    public void setExpireDate(String yyyyMMdd) {
        setExpDate(yyyyMMdd);
    }

    public void setEndDate(String yyyyMMdd) {
        setExpDate(yyyyMMdd);
    }

    public String getPlateNumber() {
        return getLicenseNo();
    }

    public void setPlateNumber(String plate) {
        setLicenseNo(plate);
    }

    public void setPlateColor(String color) {
        setLiColor(color);
    }

    public void setVehicleType(String veTypeHex) {
        setVeType(veTypeHex);
    }
}
