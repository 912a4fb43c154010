/*
 * Record for one parsed field: its tag, value hex, length-prefix hex and how many hex characters
 * it consumed.
 */
package com.dalviza.blecardsdk.libaries.protocol_mode.wxprotocol.google_protobuf.varint.model;

public class ParsedField
{
    public WireTag tag;

    public int     wireType;

    public String  value;
    public int    consumed;

    public String  lengthHex;
}
