/*
 * Encodes numbers as protobuf-style varints and splits a hex string of protobuf fields into
 * ParsedField records. parseAll calls parseField repeatedly. Each parseField call reads a tag
 * token with readToken, decodes it through parseTag and decode, and then reads either a varint
 * value or a length prefix and its payload. Offsets and lengths are counted in hex characters, two
 * per byte, and no state is kept between calls.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint;

import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.util.BlankChecker;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.util.HexUtils;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.model.ParsedField;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.model.ParsedToken;
import com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.model.WireTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Protocol Buffers Varint 的编码与解析
 */
public class VarintCodec {

    /**
     * 将十六进制数编码为 varint 的十六进制字符串
     */
    public static synchronized String encode(String hex) {

        long number = Long.parseLong(hex, 16);
        byte[] buffer = new byte[8]; // 最大存储8个字节
        int n = 0;
        // Splits the number into 7-bit groups, lowest first, and sets the high bit on each byte
        // except the last; for example, hex "12C" (300) gives bytes AC then 02.
        while ((number & ~0x7F) != 0) {                 // 剩余值超过7位时继续拆分
            buffer[n] |= (number & 0x7F) | 0x80;        // 非最后一个字节的最高位置为1
            number >>>= 7;      // 向右推7位
            n++;
        }
        // The last group keeps its high bit clear, which marks the end of the varint.
        buffer[n] |= number;    // 插入最后一个byte

        byte[] varint = new byte[n + 1];
        System.arraycopy(buffer, 0, varint, 0, n + 1);
        return HexUtils.bytesToHex(varint);
    }

    /**
     * Returns null if any field fails to parse, if a field has an unsupported wire type, or if
     * input still remains after the 101st field.
     */
    public static synchronized List<ParsedField> parseAll(String hex)
    {
        int  mostNum = 0;   // 最大容错
        List<ParsedField> nodes = new ArrayList<>();
        while(true)
        {
            mostNum += 1;
            ParsedField field = parseField(hex);    // 解析hex字符串
            if (field == null) {
                return null;    // 解析异常
            }

            nodes.add(field);   // 如果解析正常在导入
            // consumed is counted in hex characters, so this drops exactly the field just parsed.
            hex = hex.substring(field.consumed);    // 剩余数据从单节点的末尾开始继续解码
            if (BlankChecker.isEmpty(hex)) {
                return nodes;   // 解析完毕
            }

            if(mostNum > 100){
                return null;
            }
        }
    }

    /**
     * A missing tag token, an unparsable tag or a wire type other than 0 or 2 yields null, while a
     * malformed value throws a RuntimeException.
     */
    public static synchronized ParsedField parseField(String hex) {
        ParsedToken token = readToken(hex);
        if (token == null) {
            return  null;   // 读取Token失败
        }

        WireTag tag = parseTag(token.hex);   // 提取wireTag 的值
        if(tag == null)
        {
            return null;    //wireTag 解析失败
        }

        /*
         * 只处理 wire type 0 (varint) 与 2 (length-delimited)，
         * 分别对应 kind 0 与 1，其他类型返回 null
         */

        ParsedField node = null;                // 返回字段主要分成wireTag 、 wireType、value、lengthHex 这四个部分
        switch (tag.kind) {
            case 0:
                node = new ParsedField();
                // This receives the kind code (0 or 1), not the tag's wire type number.
                node.wireType = tag.kind;
                ParsedToken valueToken = readToken(hex.substring(token.length));
                node.tag = tag;
                node.lengthHex = "";
                if(valueToken == null){
                    throw new RuntimeException("parse protocol value is Error!");
                }

                // The value stays varint-encoded; for example, "089601" gives field 1 with wire
                // type 0, value "9601" and consumed 6.
                node.value = valueToken.hex;
                node.consumed = token.length + valueToken.length;
                break;
            case 1:
                node = new ParsedField();
                node.wireType = tag.kind;
                node.tag = tag;
                valueToken = readToken(hex.substring(token.length));
                if(valueToken == null){
                    throw new RuntimeException("parse protocol value is Error!");
                }

                node.lengthHex = valueToken.hex;
                int valueStarIndex = token.length + valueToken.length;
                // The byte count is doubled to get hex characters; for example, "0A03616263" gives
                // length 03, value "616263" and consumed 10.
                long declaredLength = Long.parseLong(decode(node.lengthHex, true), 16) * 2;    // 因为是Hex数据 所以需要乘2
                // Checks the bounds before substring, so a declared length that runs past the
                // input fails here.
                if (declaredLength < 0 || declaredLength > hex.length() - valueStarIndex) {
                    throw new RuntimeException("parse protocol value is Error!");
                }

                int length = (int) declaredLength;
                node.value = hex.substring(valueStarIndex, valueStarIndex + length);
                if(BlankChecker.isEmpty(node.value) && length != 0){
                    throw new RuntimeException("parse protocol value is Error!");
                }

                node.consumed = token.length + valueToken.length + length;
                break;
        }

        return node;
    }

    /*
     * 读取一个 varint 编码的Token：
     * 依次检查每个字节，最高位为0的字节即为Token的最后一个字节
     */
    public static ParsedToken readToken(String hex) {       // 提取字符串Token

        // The first byte with its high bit clear is the token's last byte; if no such byte is
        // found, the method returns null.
        String[] hexArr = HexUtils.splitBytes(hex);
        for (int index = 0; index < hexArr.length; index++) {  //varint编码只要高位第一bit位置为0,那么就是结束了
            int byteNumber = Integer.parseInt(hexArr[index], 16);
            if ((byteNumber & 0x80) == 0) {     // & 0x80 运算[利用按位与运算,屏蔽掉其它bit位,取最高位的bit位,当为0时成立]
                ParsedToken token = new ParsedToken();
                // The length is in hex characters, two per byte, which matches how callers cut
                // substrings.
                token.length = (index + 1) * 2;
                token.hex = hex.substring(0, token.length).toUpperCase();
                return token;
            }
        }

        return null;
    }

    public static WireTag parseTag(String hex) {            // 提取tag标签数据
        try {
            /*
             * tag 的低3位为 wire type，其余位为字段号
             */

            long tagNumber = Long.parseLong(decode(hex, true), 16); // 提取出的tag标签值,采用varint编码数据
            WireTag tag = new WireTag();
            tag.hex = hex;
            tag.wireType = (byte) (tagNumber & 7);  // 低3位为 wire type
            tag.fieldNumber = (byte) (tagNumber >> 3); // 右移3位得到字段号码
            // Only wire types 0 and 2 get kinds that parseField handles; -1 makes parseField
            // return null.
            switch (tag.wireType) {
                case 0:
                    tag.kind = 0;
                    break;
                case 2:
                    tag.kind = 1;
                    break;
                default:
                    tag.kind = -1;
                    break;
            }
            return tag;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 解码VarInt编码的字节序
     */
    public static synchronized String decode(String hex, boolean reverseHex) {

        long value = 0;                     // 中间值
        int n = 0;
        // The loop reads the least significant byte first, so the first varint byte must sit at
        // the low end of this number; callers in this class always pass true.
        long varint = Long.parseLong(reverseHex ? HexUtils.reverseHex(hex) : hex, 16);

        do
        {
            // Each byte adds its low 7 bits at position 7 * n; for example, "9601" read as 0x0196
            // gives 0x16 plus 0x01 << 7, which is 0x96 (150).
            value |= (varint & 0x7F) << (7 * n);    // 定位预定的字段
            n++;    // 总计使用的字节数
            // Stops once no bits remain above the current group, which happens at the final byte
            // of a well-formed varint.
            if((varint >> 7) == 0)  {
                break;                      // varint编码解析完成
            }

            // Shifts by 8, not 7, so the continuation bit is dropped along with the group.
            varint >>= 8;                   // 右移一个字节,取出下一段7位的编码数据
        }while (true);

        return toPaddedHex(value);
    }

    /**
     * Pads the lowercase output of Long.toHexString to whole bytes; for example, 5 becomes "05".
     */
    private static String toPaddedHex(long varint) {       // 补齐为偶数位
        StringBuilder sb = new StringBuilder(Long.toHexString(varint));

        if(sb.toString().length() % 2 == 0){
            return sb.toString();
        }else {
            sb.insert(0, "0");
            return sb.toString();
        }
    }
}
