/*
 * Encodes and decodes protobuf base-128 varints as hex strings, and splits a hex-encoded message
 * into its fields. decodeAll calls decodeField repeatedly; decodeField uses readTag to find where
 * each varint ends and parseField to split a tag into its wire type and field number. Only wire
 * types 0 (varint) and 2 (length-delimited) are handled. All offsets and sizes are counted in hex
 * characters, two per byte. Every method is static, and no state is shared between calls.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint;

import java.util.ArrayList;
import java.util.List;

import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.HexUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.strutil.StringUtils;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.field.ProtoField;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.field.ProtoItem;
import jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.lib_google_protobuf.varint.field.ProtoTag;

public class VarintCodec {


  /**
   * 编码
   * @param str
   * @return
   */
  public static synchronized String encodeVarint(String str) {
    // Example: "12C" (300) takes one continuation step, giving 0xAC and val 2, then ends with
    // 0x02, so the output bytes are AC 02. The unsigned shift >>> keeps a negative long from
    // looping forever.
    long val = Long.parseLong(str, 16);
    byte[] buf = new byte[8];
    int i = 0;

    while (true) {
      // 如果不需要进位
      if ((val & ~0x7f) == 0) {
        break;
      } else {
        // 需要进位
        buf[i] |= val & 0x7f | 0x80;
        val >>>= 7; // 逻辑右移
      }

      i++;
    }

    buf[i] |= val; // 只有最后一次才不进位

    byte[] ret = new byte[i + 1];
    System.arraycopy(buf, 0, ret, 0, i + 1);

    return HexUtils.toHex(ret);
  }

  /**
   * 获取所有消息字段
   * @param hex
   * @return List<ProtoItem> 消息
   * @throws Exception
   */
  public static synchronized List<ProtoItem> decodeAll(String hex) throws Exception {

    List<ProtoItem> list = new ArrayList<>();

    int i = 0;

    while (true) {
      i++;

      // Each item's size is exactly the number of hex characters it consumed, so the substring
      // call below moves on to the next field's tag.
      ProtoItem item = decodeField(hex);
      if (item == null) {
        // A single unreadable field, or an unsupported wire type, makes the whole decode return
        // null rather than a partial list.
        return null;
      }

      list.add(item);
      hex = hex.substring(item.size);
      if (StringUtils.isEmpty(hex)) {
        return list;
      }

      // Returns null once a message goes past 100 fields.
      if (i > 100) {
        return null;
      }
    }
  }

  /**
   * 获取消息字段
   *
   * 辅助函数
   *
   * @param hex
   * @return 消息的每一项目的item
   * @throws Exception
   */
  public static synchronized ProtoItem decodeField(String hex) throws Exception {

    // 获取field-tag
    ProtoTag tag = readTag(hex);
    if (tag == null) {
      return null;
    }

    ProtoItem item = null;

    // 解析field-tag
    ProtoField field = parseField(tag.hex);
    if (field != null) {
      switch (field.kind) {
        case ProtoField.MessageField:   {  // wiretype 2 message
          item = new ProtoItem();
          item.field = field;
          item.kind = field.kind;

          // 读取Length
          ProtoTag lenTag = readTag(hex.substring(tag.length));
          if (lenTag == null) {
            throw new RuntimeException("parse protocol value is Error!");
          }

          item.lengthPrefix = lenTag.hex;
          int vIdx  = tag.length + lenTag.length;
          // The length prefix counts bytes, so it is doubled to get hex characters. Example:
          // "0A03AABBCC" has tag 0A (field 1, wire 2) and length 03, so vlen is 6 and size is
          // 2+2+6=10. If the input is shorter than this, substring throws.
          int vlen = Integer.parseInt(decodeVarint(item.lengthPrefix, true), 16) * 2;

          item.value = hex.substring(vIdx, vIdx + vlen);

          if (StringUtils.isEmpty(item.value) && vlen != 0) {
            throw new RuntimeException("parse protocol value is Error!");
          }

          item.size = tag.length + lenTag.length + vlen;
          break;
        }
        case ProtoField.VarintField: {
          item = new ProtoItem();
          ProtoTag varintTag;

          item.kind = field.kind;
          // 读取value
          varintTag = readTag(hex.substring(tag.length));

          item.field = field;
          item.lengthPrefix = "";

          if (varintTag == null) {
            throw new RuntimeException("parse protocol value is Error!");
          }
          // The value is kept as the raw varint hex, still in its encoded form; callers must run
          // decodeVarint on it to get the number.
          item.value = varintTag.hex;

          // 设置长度，为field-tag字段和value字段的长度值
          item.size = tag.length + varintTag.length; // 十六进制字符数
          break;
        }
      }
    }

    // This stays null when the wire type is neither 0 nor 2.
    return item;
  }


  /**
   * 从varint中读取一个tag字段
   * @param hex ： 8432
   * @return  ： 8432
   */
  public static ProtoTag readTag(String hex) {
   String[] hex_arr =  HexUtils.splitHex(hex);

   //  遍历每一个字节
    for (int i = 0 ; i < hex_arr.length; i++) {

      // The first byte whose top bit is clear ends the varint. For example, in "8432" the byte
      // 0x84 continues and 0x32 stops, giving a length of 4 and a hex of "8432".
      int itemInt = Integer.parseInt(hex_arr[i], 16);

      // 最高位为0表示是varint的最后一个字节
      if ((itemInt & 0x80) == 0) {
        ProtoTag tag = new ProtoTag();
        tag.length = (i + 1) * 2;
        tag.hex = hex.substring(0, tag.length).toUpperCase();

        return tag;
      }
    }

    // Returns null when every byte has its continuation bit set, meaning the varint is truncated.
    return null;
  }

  /**
   * 解析field
   * @param hex :  84
   * @return
   */
  public static ProtoField parseField(String hex) {
    try {
      // hex: 84 --> 一个字节数据: 84
      long val = Long.parseLong(decodeVarint(hex, true), 16);

      ProtoField field = new ProtoField();
      field.value = hex;
      // field-tag的最后3bit是wiretype类型
      field.wireType = (byte) (val & 7); // 取wiretype
      // field-tag的高5bits是key
      field.fieldNumber = (byte) (val >> 3); // 取key


      switch (field.wireType) {
        case 0: // Varint类型
          field.kind = ProtoField.VarintField;
          break;
        case 2: // Message
          field.kind = ProtoField.MessageField;
          break;
        default:
          field.kind = -1;
          break;
      }

      return field;
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    // A tag that is not valid hex yields null, and decodeField then also returns null.
    return null;
  }

  /**
   * 解码Varint
   * @param str
   * @param isReverse ： 是否需要反转字节
   * @return
   */
  public static synchronized String decodeVarint(String str, boolean isReverse) {

    if (isReverse) {
      // Reversing puts the first varint byte, which holds the lowest 7 bits, at the low end of the
      // long. The string must still fit a signed long for parseLong to accept it.
      str = HexUtils.reverseHex(str);
    }

    long val = Long.parseLong(str, 16);
    int i = 0;
    long ret = 0;

    // 0111 1111
    long filter = 0x7f;

    while (true) {
      i++;

      /*
       * 取低字节的低7位
       */
      ret |= ((val & filter) << ((i - 1) * 7));

      /*
       * 如果剩余数值右移7位后为0，
       * 则是最后一个字节
       */
      if ((val >> 7) == 0) {
        return toEvenHex(ret);
      }

      // Example: "AC02" reverses to 0x02AC. Step one adds 0x2C; then val becomes 0x02 after the
      // 8-bit shift, and step two adds 2<<7. The result is 0x12C, which comes back as "012c".
      val >>= 8; // 每次循环一个字节
    }

  }

  /**
   *  转换为偶数长度的十六进制字符串
   */

  private static String toEvenHex(long value) {
    // Long.toHexString gives lowercase text with no padding, so an odd length gets a leading zero,
    // for example "12c" becomes "012c".
    StringBuilder sb = new StringBuilder(Long.toHexString(value));
    if (sb.toString().length() % 2 == 0) {
      return sb.toString();
    }

    sb.insert(0, "0");
    return sb.toString();

  }

}
