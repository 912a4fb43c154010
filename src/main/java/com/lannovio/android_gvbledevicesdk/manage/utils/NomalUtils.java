/*
 * Static helpers for byte-level protocol work: hex text to bytes and back, endian packing of 16-
 * and 32-bit values, XOR check bytes, and TLV packing and unpacking of hex-encoded items, plus
 * timestamped log files under one external-storage directory. composeTLVB, decomposeTLV and
 * judgeResp build on hexStringToBytes, changeLen and binToHex, and judgeResp writes each status
 * word it reads into the shared NomalErrorCode.COS_ERROR_CODE. creatLogDir has to run before the
 * log writers, since FileWriter does not create missing parent directories and the resulting
 * IOException is only printed.
 */
package com.lannovio.android_gvbledevicesdk.manage.utils;

import com.lannovio.android_gvbledevicesdk.manage.errorcode.NomalErrorCode;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NomalUtils {

    private static final byte[] hex = "0123456789ABCDEF".getBytes();

    //字节置零
    public static void memset(byte[] buf, int bytes) {
        for (int i = 0; i < bytes; i++)
            buf[i] = 0;
    }


    /**
     * 将文本写入文件
     *
     * @param text
     */

    public static void writeLog(String text) {
        // Opens the file in append mode for each line, writes a second-resolution timestamp, a
        // full-width colon, the text and CRLF, then closes it; an IOException is printed and not
        // rethrown.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(date);
        String strTime = dateTime + "：";
        FileWriter filerWriter;
        try {
            filerWriter = new FileWriter("/mnt/sdcard/BleSDK/ble_log.txt", true);
            filerWriter.write(strTime + text + "\r\n");
            filerWriter.flush();
            filerWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeTestLog(String text) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(date);
        String strTime = dateTime + "：";
        FileWriter filerWriter;
        try {
            filerWriter = new FileWriter("/mnt/sdcard/BleSDK/test_log.txt", true);
            filerWriter.write(strTime + text + "\r\n");
            filerWriter.flush();
            filerWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void creatLogDir() {

        String filePath = "/mnt/sdcard/BleSDK/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void writeBleDataLog(String text) {
        Date date = new Date();
        // Milliseconds are included here, unlike the other two logs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String dateTime = sdf.format(date);
        String strTime = dateTime + "：";
        FileWriter filerWriter;
        try {

            filerWriter = new FileWriter("/mnt/sdcard/BleSDK/BLEDataLog.txt", true);
            filerWriter.write(strTime + text + "\r\n");
            filerWriter.flush();
            filerWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static int bytes2TobigInt(byte[] data) {
        // Big-endian over the first two bytes: {0x12, 0x34} gives 0x1234 (4660), while
        // bytes2ToLittleInt on the same array gives 0x3412.
        return (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
    }

    public static int bytes2ToLittleInt(byte[] data) {
        return (data[1] & 0xFF) << 8 | (data[0] & 0xFF);

    }

    //大端模式
    public static int bigBytesToInt(byte[] data, int len) {
        // Lengths outside 1..4 return 0; with len 4 and a top byte of 0x80 or more the result is
        // negative.
        if (len <= 0 || len > 4)
            return 0;
        int ret = data[0] & 0xFF;
        // Each step shifts in the next byte, so {0x01, 0x02, 0x03} with len 3 gives 0x010203.
        for (int i = 1; i < len; i++) {
            ret = ret << 8;
            ret = ret | (data[i] & 0xFF);
        }
        return ret;
    }

    public static String littleIntToHexString(int value) {
        // Only the low 16 bits are kept: 0x1234 gives "3412" here and "1234" from
        // bigIntToHexString.
        byte[] temp = littleIntToBytes2(value);
        return bytesToHexString(temp, temp.length);
    }

    public static String bigIntToHexString(int value) {
        byte[] temp = BigIntToBytes2(value);
        return bytesToHexString(temp, temp.length);

    }

    public static String bytesToHexString(byte[] src, int len) {
        byte[] buf = new byte[2 * len];
        for (int i = 0; i < len; i++) {
            // The mask after the shift undoes sign extension, so byte 0xF0 yields "F0".
            buf[2 * i] = hex[(src[i] >> 4) & 0x0F];
            buf[2 * i + 1] = hex[src[i] & 0x0F];
        }
        return new String(buf);
    }

    public static byte[] hexStringToBytes(String src) {
        // Two characters make one byte; an odd trailing character is ignored.
        byte[] buf = new byte[src.length() / 2];
        for (int index = 0, i = 0; i < buf.length; i++) {
            char c1 = src.charAt(index++);
            char c2 = src.charAt(index++);
            buf[i] = (byte) ((parse(c1) << 4) | parse(c2));
        }
        return buf;
    }

    /**
     *字节数组转换为16进制表示的字符串
     * @param   source 源字节数组
     * @param   iStartPos  起始位置
     * @param   iBufSize 转换的字节数
     * @return  16进制表示的字符串
*/
    public static String binToHex(byte[] source, int iStartPos, int iBufSize)
    {
        byte szBuf[] = new byte[iBufSize * 2];
        byte[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int bit;
        String strReturn = null;
	    
	    if(iBufSize <= 0)
	    {
	    return null;
	    }

        for (int i = 0, j = 0; i < iBufSize; i++, iStartPos++)
        {
            bit = (source[iStartPos] >= 0) ? source[iStartPos] : (source[iStartPos] +256);
            szBuf[j++] = hex[(byte)(bit >> 4)];
            szBuf[j++] = hex[(byte)(bit & 0xf)];
        }

		try {
			strReturn = new String(szBuf, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return strReturn;
		
	}
    /**
     *字节数组转换为字符串（遇0结束）
     * @param   str 源字节数组
     * @param   offset  起始位置
     * @param   stringLength 字符串的最大长度
     * @return  字符串
     */
    public static String byteToString(byte[] str,int offset,int stringLength) {
        // A zero first byte returns null; otherwise bytes up to the first zero or stringLength,
        // whichever comes first, are decoded as GBK, so stringLength 4 over 'A', 'B', 0 gives
        // "AB".
        if(str[offset]==0)return null;
        int i;
        for (i = 0; i < stringLength && str[offset+i]!=0; i++);

        byte sz[] = new byte[i];
        System.arraycopy(str,offset,sz,0,i);

        String strReturn=null;

        try {
            strReturn=new String(sz,"gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strReturn;
    }

    /**
     * 16进制表示的字符串转换为字节数组
     * @param   hexString  16进制表示的字符串
     * @return  字节数组
     */
    public static byte[] hexToBin(String hexString) {
        if (hexString == null)
            return null;
        int len = hexString.length() / 2;

        if (len == 0) {
            return null;
        }

        byte[] result = new byte[len];
        byte localBuf = (byte) 0;
        boolean out = true;
        int i = 0;
        int p = 0;
        // out flips on each character: the first of a pair goes into the high nibble of localBuf,
        // the second is ORed in and the byte stored, so "A5" holds 0xA0 after 'A' and stores 0xA5.
        // A non-hex character returns null; an odd last character is never stored.
        for (int cursor = 0; cursor < hexString.length(); cursor++) {
            out = !out;
            int ii = hexString.charAt(cursor);
            if (ii >= '0' && ii <= '9') {
                ii -= '0';
            } else if (ii >= 'a' && ii <= 'f') {
                ii -= 'a';
                ii += 10;
            } else if (ii >= 'A' && ii <= 'F') {
                ii -= 'A';
                ii += 10;
            } else
                return null;
            byte b = (byte) ii;

            if (out) {
                result[p++] = (byte) (localBuf | b);
                localBuf = 0;
                i = 0;
            } else {
                i++;
                localBuf |= b << (4 * (2 - i));
            }
        }
        return result;
    }

    //String转换成16进制表示的字符串
    public static String stringToHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            // Codes are written in lowercase hex without padding, so "AB" gives "4142", but a code
            // below 0x10 gives one digit.
            int ch = (char) s.charAt(i);
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }

    //16进制表示的字符串转换成String
    public static String hexStringToString(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        // Spaces are dropped before pairing; a pair that fails to parse leaves a zero byte. If GBK
        // decoding throws, the space-free hex text is returned.
        s = s.replace(" ", "");
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                baKeyword[i] = (byte) (0xff & Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            s = new String(baKeyword, "gbk");//使用GBK格式编码
            new String();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    //获取当前时间，格式yyyyMMddHHmmss
    public static String getDate() {
        String dateTime;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateTime = sdf.format(date);
        // The substrings drop the separators at indexes 4, 7, 10, 13 and 16, leaving 14 digits as
        // yyyyMMddHHmmss.
        dateTime = dateTime.substring(0, 4) + dateTime.substring(5, 7) + dateTime.substring(8, 10)
                + dateTime.substring(11, 13) + dateTime.substring(14, 16) + dateTime.substring(17, 19);
        return dateTime;
    }


    public static byte getBcc(byte[] data, int len) {
        byte eor = 0;

        for (int i = 0; i < len; i++) {
            // XOR of the first len bytes: {0x01, 0x02, 0x04} gives 0x07; len 0 gives 0.
            eor = (byte) (eor ^ data[i]);
        }

        return eor;
    }

    public static boolean checkBcc(byte[] data) {
        // The last byte is the expected check value, so {0x01, 0x02, 0x03} passes since 0x01 ^
        // 0x02 = 0x03.
        int bccIndex = data.length - 1;
        byte calcBcc = data[bccIndex];
        byte[] temp = new byte[bccIndex];
        System.arraycopy(data, 0, temp, 0, temp.length);
        return getBcc(temp, temp.length) == calcBcc;
    }

    public static boolean checkBcc(String data) {
        return checkBcc(NomalUtils.hexStringToBytes(data));
    }

    public static void delay(long ms) {
        try {
            // Any exception, an interrupt included, is ignored and the call returns early.
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    public static String getApdus(String[] apdus) {
        String apdu = "";

        for (int i = 0; i < apdus.length; i++) {
            // Each APDU gets its byte count as two lowercase hex digits, then the whole gets the
            // APDU count: {"00A4", "8050"} gives "020200A4028050".
            apdu = String.format("%s%02x%s", apdu, apdus[i].length() / 2, apdus[i]);
        }
        apdu = String.format("%02x%s", apdus.length, apdu);
        return apdu;
    }

    public static byte[] littleIntToBytes2(int n) {
        byte[] buf = new byte[2];
        buf[0] = (byte) (n & 0xFF);
        buf[1] = (byte) ((n & 0xFF00) >> 8);
        return buf;
    }

    public static byte[] bigIntToBytes(int n) {
        byte[] buf = new byte[4];
        buf[3] = (byte) (n & 0xFF);
        buf[2] = (byte) ((n & 0xFF00) >> 8);
        buf[1] = (byte) ((n & 0xFF0000) >> 16);
        buf[0] = (byte) ((n & 0xFF000000) >> 24);
        return buf;
    }

    /*
     * 大端模式
     */
    public static byte[] BigIntToBytes2(int n) {
        byte[] b = new byte[2];
        b[1] = (byte) (n & 0xff);
        b[0] = (byte) ((n & 0xff00) >> 8);
        return b;
    }

    private static byte[] changeLen(int len) {
        byte[] buf = null;
        // Length field: 0..128 is one byte, 129..255 is 0x81 plus one byte, 256..384 is 0x82 plus
        // two big-endian bytes, and above 384 is null; 200 gives {0x81, 0xC8}.
        if (len > 384) {
            return null;
        } else if (len > 128) {
            if (len >= 256) {
                buf = new byte[3];
                buf[0] = (byte) (0x82);
                buf[1] = (byte) ((len >> 8) & 0xff);
                buf[2] = (byte) (len & 0xff);
            } else {
                buf = new byte[2];
                buf[0] = (byte) (0x81);
                buf[1] = (byte) (len & 0xff);
            }
        } else {
            buf = new byte[1];
            buf[0] = (byte) (len);
        }
        return buf;
    }

    public static String composeTLVS(int lc, String[] data) {
        byte[] datas = composeTLVB(lc, data);
        String temp = bytesToHexString(datas, datas.length);
        return temp;
    }

    public static byte[] composeTLVB(int lc, String[] data) {
        byte[] ret;

        int len = 0;
        int[] lent = new int[lc];

        for (int i = 0; i < lc; i++) {
            lent[i] = data[i].length() >> 1;
            // Each item costs a tag byte, its length field and its value; the +2, +3 and +4 terms
            // count tag plus length bytes over the same ranges as changeLen.
            len += (lent[i] > 128 ? (lent[i] >= 256 ? lent[i] + 4 : lent[i] + 3) : lent[i] + 2);
        }
        int total = len > 128 ? (len >= 256 ? len + 4 : len + 3) : len + 2;
        // Adds the outer 0x80 tag and length field; capping total at 384 also keeps every item
        // length within changeLen's non-null range.
        if (total > 384) {
            return null;
        }

        ret = new byte[total];
        ret[0] = (byte) (0x80);
        int index = 1;
        byte[] buf = changeLen(len);
        System.arraycopy(buf, 0, ret, index, buf.length);
        index += buf.length;

        // Items are tagged 1, 2, 3 in order: {"0102", "AA"} gives len 7, total 9 and bytes 80 07
        // 01 02 01 02 02 01 AA.
        for (int i = 0; i < lc; i++) {
            ret[index++] = (byte) (i + 1);
            buf = changeLen(lent[i]);
            System.arraycopy(buf, 0, ret, index, buf.length);
            index += buf.length;
            buf = NomalUtils.hexStringToBytes(data[i]);
            System.arraycopy(buf, 0, ret, index, buf.length);
            index += buf.length;
        }

        return ret;
    }

    //取一段APDU应答中的SW1和SW2
    public static int judgeResp(int lc, String[] data) {
        // Each of the first lc responses must end in status 9000; null, under four hex characters
        // or any other status gives -301, success gives 0x9000, and lc 0 gives -301.
        int retval = -301;

        for (int i = 0; i < lc; i++) {
            if (data[i] == null)
                return -301;
            int len = data[i].length();
            if (len < 4)
                return -301;
            byte[] buf = NomalUtils.hexStringToBytes(data[i].substring(len - 4, len));
            retval = ((buf[0] << 8) & 0xFF00) | (buf[1] & 0xFF);

            // Overwritten on each response read, unpadded and lowercase, so a failing "6A82"
            // leaves "6a82".
            NomalErrorCode.COS_ERROR_CODE = Integer.toHexString(retval);

            if (retval != 0x9000)
                return -301;
        }
        return retval;
    }

    public static boolean decomposeTLV(String data, int lc, String[] retdata) {
        byte[] buf;
        int len = 0;
        int index = 0;
        int[] lent = new int[lc];

        if (lc == 0 || data == null) {
            return false;
        }

        buf = NomalUtils.hexStringToBytes(data);
        len = buf.length;
        // The outer tag must be 0x81; its length is read only to step past it, and a length byte
        // above 128 other than 0x81 is taken as a two-byte length.
        if (buf[index] != (byte) (0x81)) {
            return false;
        }

        index++;
        len = buf[index] & 0xFF;
        if (len <= 128) {
            index++;
        } else if (len == 0x81) {
            index += 2;
            len = buf[index - 1] & 0xFF;
        } else {
            index += 3;
            len = buf[index - 1 - 1] << 8;
            len &= 0xFF00;
            len |= buf[index - 1] & 0xFF;

        }
        // Slots for items missing when the data runs out stay null.
        for (int i = 0; i < lc; i++) {
            retdata[i] = null;
        }

        for (int i = 0; i < lc; i++) {
            // Steps over the tag; values come back as uppercase hex, so "8106" + "0101AA" +
            // "0201BB" with lc 2 gives {"AA", "BB"}, and a zero-length item gives null.
            index++;
            lent[i] = buf[index] & 0xFF;
            if (lent[i] <= 128) {
                index++;
            } else if (lent[i] == 0x81) {
                lent[i] = buf[index + 1] & 0xFF;
                index += 2;
            } else {
                lent[i] = buf[index + 1] << 8 & 0xFF00;
                lent[i] |= buf[index + 2] & 0xFF;
                index += 3;
            }

            retdata[i] = NomalUtils.binToHex(buf, index, lent[i]);
            index += lent[i];

            if (index >= buf.length) {
                break;
            }
        }

        return true;
    }

    private static int parse(char c) {
        // Only lower bounds are tested; the mask keeps each result to four bits.
        if (c >= 'a') return (c - 'a' + 10) & 0x0f;
        if (c >= 'A') return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }
}
