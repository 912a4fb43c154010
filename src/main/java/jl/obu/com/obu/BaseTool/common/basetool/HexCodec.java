/*
 * Static helpers that convert between hex strings, byte arrays, ints and binary-digit strings, and
 * that cut hex strings into byte-sized pieces. Hex text is read as two characters per byte and
 * written in upper case. Several helpers build on others: xorChecksum uses splitHexBytes and
 * parseHexInt, and byteToBinary8 goes through hexByteToBinary8. Parsing uses Integer.parseInt with
 * radix 16, so non-hex characters raise NumberFormatException.
 */
package jl.obu.com.obu.BaseTool.common.basetool;

import java.io.UnsupportedEncodingException;

import jl.obu.com.obu.BaseTool.cz.basetool.ui_work.util.log.CzLog;

//十六进制相关工具
public class HexCodec {
    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 将指定的一个字节的数据转变为16进制的字符串，也是16进制数
     */
    public static String byteToHex(int b) {
        String str = "";
        // Only the low 8 bits of b are used; for example, 0x13C gives "3C".
        str += HEX_DIGITS[(b & 0xF0) >>> 4];
        str += HEX_DIGITS[(b & 0x0F)];
        return str;
    }


    public static byte[] hexToBytes(String str) throws NumberFormatException {
        // An odd-length string drops its last character, because the array length is
        // str.length()/2.
        byte[] temp = new byte[str.length() / 2];
        for (int i = 0; i < temp.length; i++)
            temp[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        return temp;
    }

    /**
     * 将指定的字节数组数据转变为16进制的字符串
     */
    public static String bytesToHex(byte[] bytes) {
        String strReturn = "";
        int lenByte = bytes.length;
        for (int iByte = 0; iByte < lenByte; iByte++) {
            // Masking with 0xFF makes negative bytes unsigned, so (byte)-1 becomes "ff", then
            // "FF".
            String strHex = Integer.toHexString(0x000000FF & (int) bytes[iByte]);
            if (strHex.length() == 1) {
                strHex = "0" + strHex;
            }
            strReturn = strReturn + strHex.toUpperCase();
        }
        return strReturn;
    }
    /**
     * 将指定的16进制数转化为10进制
     */
    public static int parseHex(String intByte){
        return  Integer.parseInt(intByte,16);
    }
    /**
     * 将指定的10进制数转化为至少 byteNum 个字节的16进制
     */
    public static String intToHex(int intByte,int byteNum){
        String strReturn = Integer.toHexString(intByte);
        int minNumLen=byteNum*2;
        // Pads with leading zeros up to byteNum*2 digits but never truncates; intToHex(10, 2)
        // gives "000A", and a longer value keeps all of its digits.
        while(strReturn.length()<minNumLen){
            strReturn="0"+strReturn;
        }
        return strReturn.toUpperCase();
    }

    /**
     * 十六进制串 转换 为二进制，每个十六进制位转为4位二进制
     */
    public static String hexToBinary4(String str){
        return  hexToBinary(str,4);
    }

    /**
     * 十六进制串 转换 为二进制，每个十六进制位至少补足 fours 位
     */
    public static String hexToBinary(String str,int fours){

        char[] c1 = str.toCharArray();
        int len1 = c1.length;
        String s="";
        for(int i=0;i<len1;i++){
            // Each hex character is expanded on its own; with fours = 4, "A3" becomes "1010" +
            // "0011".
            s+=charToBinary(c1[i],fours);
        }
        return s;
    }

    //将单个的十六进制数转化为至少 fours 位的二进制
    private static String charToBinary(char charHex,int fours){
        int i, len1;
        i = Integer.parseInt(String.valueOf(charHex), 16);

        String s1 = Integer.toBinaryString(i);// 将整型以二进制形式显示的字符串
        len1 = s1.length();//如果不够 fours 位，在其前面补0
        if(len1<fours){
            while(len1<fours){
                s1 = "0"+ s1;
                len1++;
            }
        }
        return s1;
    }
    /**
     * 所有字节依次异或，得到异或校验值
     */
    public static  String xorChecksum(String checkSum) {
        String[] checkBytes = HexCodec.splitHexBytes(checkSum);

        int calcuLen =checkBytes.length;
        int xor = 0;
        for(int i=0;i<calcuLen;i++){
            // XOR of all bytes; "0102" gives 0x01 ^ 0x02 = 0x03, which is returned as "03".
            xor = xor^HexCodec.parseHexInt(checkBytes[i]);
        }
        String calcuXor=Integer.toHexString(xor);
        if (calcuXor.length() == 1) {
            calcuXor = "0" + calcuXor;
        }
        return calcuXor.toUpperCase();
    }

    public static String[]  splitHexBytes(String hex16Str){
        // Integer division drops a trailing odd character, so "ABC" yields only {"AB"}.
        int hexByteLen =(int)hex16Str.length()/2;
        String[] hexByteReturn =new String[hexByteLen];
        for(int hexByteIndex=0;hexByteIndex<hexByteLen;hexByteIndex++){
            try {
                hexByteReturn[hexByteIndex]=hex16Str.substring(0+hexByteIndex*2,2+hexByteIndex*2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return hexByteReturn;
    }

    /**
     * 将一字节数转换为8位二进制后去掉最高位
     */
    public static String byteToBinary8(int data){
        String binary10=Integer.toHexString(data);
        String binary=hexByteToBinary8(binary10);
        // The 8-bit string loses its leading bit, so 0x85 gives "10000101" and then "0000101".
        return binary.substring(1);//去掉最高位
    }
    public static String shortToBinary16(int data){
        String binary10=Integer.toHexString(data);
        String binary=hexShortToBinary16(binary10);
        // In the same way, a 16-bit string becomes 15 characters with the top bit removed.
        return binary.substring(1);//去掉最高位
    }

    /**
     * @param date 整数
     * @return date 转换为1，2 或3字节的十六进制，超出范围返回 null
     */
    public static String intToPaddedHex(int date) {
        String bstr = "";
        int intWidth=0;
        // Picks the smallest width of 1, 2 or 3 bytes; for example, 300 is above 255, so it gets
        // width 2 and becomes "012C".
        if(date<=255){
            intWidth=1;
        }else if(date>255&&date<=65535){
            intWidth=2;
        }else if(date>65535&&date<=16777215){
            intWidth=3;
        }else {
            return null;
        }
        bstr=HexCodec.intToHex(date,intWidth);
        return bstr;
    }

    /**
     * 按给定的字节宽度依次切分十六进制串
     * @param webSrcString 十六进制串
     * @param webTokenLengths 每段的字节数
     * @return
     */
    public static String[]  splitHexByWidths(String webSrcString,Integer... webTokenLengths){
        int webTokenNum=webTokenLengths.length;
        String[] webTokenLens=new String[webTokenNum];
        int indexStart=0;

        for(int webTokenIndex=0;webTokenIndex<webTokenNum;webTokenIndex++){
            try {
                // Each width counts bytes, so the end index moves by width*2; "0102030405" with
                // widths 1 and 2 gives "01" and "0203". If the string runs out, the loop stops and
                // any later entries stay null.
                int indexEnd=indexStart+webTokenLengths[webTokenIndex]*2;
                webTokenLens[webTokenIndex]=webSrcString.substring(indexStart,indexEnd);
                indexStart=indexEnd;
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
        }
        return  webTokenLens;
    }


    /**
     * 一字节十六进制数转换为8位二进制，超过 0xFF 返回 null
     */
    public static String hexByteToBinary8(String strHex){
        int i = Integer.parseInt(strHex, 16);
        if (i > 0xFF){
            CzLog.logWithTag("CodeTool","DataTransfer ->oneByteHexNum2BinaryStr8 \u8f6c\u6362\u7684\u6570\u636e\u8fc7\u5927");
            return null;
        }
        String s1 = Integer.toBinaryString(i);
        String pre = "";
        // Left-pads with zeros to exactly 8 digits, which is safe because the value is at most
        // 0xFF.
        while ((pre + s1).length() < 8) {
            pre = pre + "0";
        }
        return pre + s1;
    }
    public static String hexShortToBinary16(String strHex){
        int i = Integer.parseInt(strHex, 16);
        if (i >0xffff){
            CzLog.logWithTag("CodeTool","DataTransfer ->twoByteHexNum2BinaryStr8 \u8f6c\u6362\u7684\u6570\u636e\u8fc7\u5927");
            return null;
        }
        String s1 = Integer.toBinaryString(i);
        String pre = "";
        while ((pre + s1).length() < 16) {
            pre = pre + "0";
        }
        return pre + s1;
    }

    public static  int parseHexInt(String strHex){
        return Integer.parseInt(strHex, 16);
    }

    /**
     * 将十六进制串按最多 lengthMax 个字节分块
     */
    public static  String[] splitHexByLength(String hex3,int lengthMax){
        int LEN_MAX = lengthMax;
        // A string that already fits in lengthMax bytes is returned as a single block.
        if (hex3.length() / 2 <= LEN_MAX) {
            return new String[]{hex3};
        }

        // Block count is the ceiling of bytes/lengthMax; 5 bytes with a maximum of 2 give 3 blocks
        // of 2, 2 and 1 bytes, and the last block takes whatever remains.
        int hexByteBlockNum = (int) Math.ceil(hex3.length() / 2 * 1.0 / LEN_MAX);

        String[] hexByteBlockArr = new String[hexByteBlockNum];
        for (int index = 0; index < hexByteBlockArr.length; index++) {
            int iStart=index*LEN_MAX*2;
            int iEnd=(index*LEN_MAX+LEN_MAX)*2;
            if(iEnd<=hex3.length()){
                hexByteBlockArr[index]=hex3.substring(iStart,iEnd);
            }else {
                hexByteBlockArr[index]=hex3.substring(iStart,hex3.length());
            }
        }
        return hexByteBlockArr;
    }

    // ISO8859-1 字节数组转换为字符串
    public static String bytesToIso8859String(byte[] isoByte){
        try {
            // For a null array this line throws inside the try, which is caught below and returns
            // null; an empty array also returns null.
            int Len2 = isoByte.length;
            byte buff2[] = null;
            String strBuff = null;
            if (null == isoByte || isoByte.length == 0 || Len2 <= 0
                    || isoByte.length <= 0 || isoByte.length - 0 < Len2) {
                return null;
            }
            buff2 = new byte[Len2];
            System.arraycopy(isoByte, 0, buff2, 0, Len2);
            try {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals the
                // byte count.
                strBuff = new String(buff2, "ISO8859-1");
            } catch (UnsupportedEncodingException e) {
            }
            return strBuff;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
