/*
 * A decoded field tag: its raw hex, wire type, field number and the kind code that picks how the
 * value is read.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.model;

public class WireTag
{
    // 0: varint, 1: length-delimited, -1: 不支持的类型
    public int     kind;
    public String  hex;                // tag对应的值
    public byte wireType;
    public byte fieldNumber;    // 字段号

}
