/*
 * Hex-text helpers for the card command layer: converting between bytes and hex strings, padding
 * lengths to whole bytes, and splitting or joining batches of a count byte followed by
 * length-prefixed entries.
 */
package com.lanritor.bluetooth.manage;

import com.lanritor.main.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class Utils {
	public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
	
	/**
     * 将字符串转为二进制数据
     * @param hex
     * @return
     */
    public static byte[] hexStr2ByteArray(String hex) {
        // An odd-length string yields length/2 bytes, so its last digit is ignored: "ABC" gives
        // the single byte 0xAB.
        if (hex != null && hex.length() > 0) {
            hex = hex.toLowerCase();
        }
        byte[] binary = new byte[hex.length() / 2];

        int index = 0;
        for (int i = 0; i < binary.length; i++) {
            byte k = (byte) (Character.digit(hex.charAt(index), 16) & 0x00FF);
            byte j = (byte) (Character.digit(hex.charAt(index + 1), 16) & 0x00FF);
            binary[i] = (byte) (k << 4 | j);
            index += 2;
        }

        return binary;
    }
    
    /**
     * Pads odd-length text with one leading zero and upper-cases it, so "b" becomes "0B" and a
     * length from Integer.toHexString fills a whole byte.
     */
    public final static String addEven(String src) {
        if (src.length() % 2 != 0) {
            src = "0" + src;
        }
        return src.toUpperCase();
    }
    
    /**
     * 拆分指令数据
     * @param src 首字节为指令条数，每条指令以长度字节开头
     * @return
     */
    public static List<String> getSendCmdDatas(String src) {
        LogUtils.i("getSendCmdDatas command:" + src);
        List<String> lists = new ArrayList<String>();
        if (src == null || src.length() < 2) {
            return lists;
        }
        
        int len = Integer.parseInt(src.substring(0, 2), 16);
        String str = src.substring(2, src.length());
        String tmp;
        for (int i = 0; i < len; i++) {
            if (str.length() < 2) {
                break;
            }
            int len1 = Integer.parseInt(str.substring(0, 2), 16);
            // The length byte counts the bytes after itself, so an entry spans that count plus
            // one, in hex digits: "03AA9000" gives (3+1)*2 = 8.
            len1 = (len1 + 1) * 2;
            // A truncated entry, or a count larger than the entries present, ends the split early
            // with only the whole entries found.
            if (len1 > str.length()) {
                break;
            }
            tmp = str.substring(0, len1);
            lists.add(tmp);
            LogUtils.i("getSendCmdDatas data " + i + ":" + tmp);
            str = str.substring(len1);
        }
        return lists;
    }
    
    public static String receDataComplete(List<String> lists){
        StringBuilder sb = new StringBuilder();
        LogUtils.i("receDataComplete:" + lists);
        // The count byte is padded by hand and not upper-cased, unlike the per-entry length bytes,
        // which go through addEven.
        String tmp = Integer.toHexString(lists.size());
        if (tmp.length() % 2 != 0) 
              tmp = "0" + tmp;
       sb.append(tmp);
       
       for (String value : lists) {
             tmp = addEven(Integer.toHexString(value.length() / 2));
             sb.append(tmp);
                sb.append(value);
             }
       return sb.toString();
    }
}
