package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.model;

public class ParsedToken
{
    public int    length;    // varint token(wireTag 或 wireType) 长度
    /**
     * Upper-cased hex, including the terminating byte.
     */
    public String hex;
}
