/*
 * Holds one protocol frame as uppercase hex-string fields: STX, RSCTL, frame count, frame total,
 * LEN, DATA and BCC. Every setter upper-cases its input, and the *_INT getters parse the field as
 * hexadecimal. The frame's type is derived inside setRSCTL. A per-frame send counter lets a sender
 * stop after a fixed number of attempts. The BCC check XORs the bytes of the frame from RSCTL
 * through DATA and compares the result with the stored BCC.
 */
package com.solnorix.etcobureader.jlobu.message;

import java.util.Locale;

/**
 * 此类别保存，功能单元的单独桢
 *
 */
public class MessageBean {
    public static final String TYPE_MOBILE = "type_mobile";
    public static final String TYPE_OBU = "type_obu";

    /**
     * Counts send attempts made through addCount. isMAX becomes true once this reaches MAX_TIMES,
     * which is after the third addCount with the value 3.
     */
    private int currentTimes = 0;
    private int MAX_TIMES = 3;

    /**
     * 开始字符 一般是24
     */
    private String STX = "";
    /**
     * 帧序号控制 2位
     */
    private String RSCTL = "";

    private String type = "";
    /**
     * 桢计数 2位
     */
    private String FRAME_COUNT = "";
    /**
     * 桢总数 2位
     */
    private String FRAME_TOTAL = "";

    /**
     * 数据长度 2位
     */
    private String LEN = "";
    /**
     * 数据帧 根据LEN变化
     */
    private String DATA = "";
    /**
     * 校验值 2位
     */
    private String BCC = "";

    /**
     * 获取RSCTL的备份
     */
    public String getRSCTLBak() {
        // Swaps the two RSCTL characters, so "A3" becomes "3A". RSCTL must have at least two
        // characters, otherwise an ArrayIndexOutOfBoundsException is thrown.
        char[] rsctl_char = RSCTL.toCharArray();
        char[] rsctl_char_bak = new char[]{rsctl_char[1], rsctl_char[0]};
        return new String(rsctl_char_bak);
    }

    public void addCount() {
        currentTimes++;
    }

    public boolean isMAX() {
        return currentTimes >= MAX_TIMES;
    }

    public int getTimes() {
        return currentTimes;
    }

    public String getSTX() {
        return STX;
    }

    public void setSTX(String sTX) {
        STX = sTX.toUpperCase(Locale.ENGLISH);
    }

    public String getRSCTL() {
        return RSCTL;
    }

    public void setRSCTL(String rSCTL) {
        RSCTL = rSCTL.toUpperCase(Locale.ENGLISH);
        // Requires at least two characters. A first character 'A' sets TYPE_MOBILE, then a second
        // character 'B' overrides it with TYPE_OBU, so "AB" ends as TYPE_OBU. If neither matches,
        // the previous type is kept.
        char[] rsctl_char = RSCTL.toCharArray();
        if ('A' == rsctl_char[0]
                || 'a' == rsctl_char[0]) {
            type = TYPE_MOBILE;
        }
        if ('B' == rsctl_char[1]
                || 'b' == rsctl_char[1]) {
            type = TYPE_OBU;
        }
    }

    public String getFRAME_COUNT() {
        return FRAME_COUNT;
    }

    public int getFRAME_COUNT_INT() {
        // Parses the field as hex, so "0A" gives 10. An empty or non-hex field throws
        // NumberFormatException.
        return Integer.parseInt(FRAME_COUNT, 16);
    }

    public void setFRAME_COUNT(String fRAME_COUNT) {
        FRAME_COUNT = fRAME_COUNT.toUpperCase(Locale.ENGLISH);
    }

    public String getFRAME_TOTAL() {
        return FRAME_TOTAL;
    }

    public int getFRAME_TOTAL_INT() {
        return Integer.parseInt(FRAME_TOTAL, 16);
    }

    public void setFRAME_TOTAL(String fRAME_TOTAL) {
        FRAME_TOTAL = fRAME_TOTAL.toUpperCase(Locale.ENGLISH);
    }

    public String getLEN() {
        return LEN;
    }

    public int getLEN_INT() {
        return Integer.parseInt(LEN, 16);
    }

    public void setLEN(String lEN) {
        LEN = lEN.toUpperCase(Locale.ENGLISH);
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String dATA) {
        DATA = dATA.toUpperCase(Locale.ENGLISH);
    }

    public String getBCC() {
        return BCC;
    }

    private int getBCC_INT() {
        return Integer.parseInt(BCC, 16);
    }

    public void setBCC(String bCC) {
        BCC = bCC.toUpperCase(Locale.ENGLISH);
    }

    public boolean isRightBCC() {
        // STX is not part of the checked content. Example: RSCTL "A0", count "00", total "01", LEN
        // "01", DATA "05" gives A0^00^01^01^05 = A5, so a BCC of "A5" passes.
        return yihuo(getBccContent()) == getBCC_INT();
    }

    public String getBccContent() {
        return new StringBuffer()
                .append(getRSCTL())
                .append(getFRAME_COUNT())
                .append(getFRAME_TOTAL())
                .append(getLEN())
                .append(getDATA()).toString();
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Reassembles the whole frame in wire order, from STX to BCC.
        return new StringBuffer()
                .append(STX)
                .append(RSCTL)
                .append(FRAME_COUNT)
                .append(FRAME_TOTAL)
                .append(LEN)
                .append(DATA)
                .append(BCC).toString();
    }

    /**
     * Hex字符串进行异或
     */
    private static int yihuo(String hex) {
        // XORs every two-character byte of the string, so the result is always in the range 0 to
        // 255. A trailing odd character is dropped by hexStr2.
        String[] hex_array = hexStr2(hex);
        int result = 0;
        for (int i = 0; i < hex_array.length; i++) {
            result = result ^ Integer.parseInt(hex_array[i], 16);
        }

        return result;
    }

    /**
     * Hex字符串按两位拆分成数组
     */
    private static String[] hexStr2(String hexStr) {
        // Uses integer division, so an odd-length string loses its last character. The substring
        // bounds always stay inside the string.
        int len = hexStr.length() / 2;

        String strRet[] = new String[len];
        for (int i = 0; i < len; i++) {
            try {
                strRet[i] = hexStr.substring(i * 2, i * 2 + 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strRet;
    }

}
