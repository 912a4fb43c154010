/*
 * Plain public fields for an AirSync header, with no packing or parsing logic of its own.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * AirSync 固定包头：魔数 FE、版本、总长度（含 8 字节包头）、命令号、序号
 */
public class BpFixHead {
    public byte bMagicNumber;
    public byte bVer;
    public int nLength;
    public int nCmdId;
    public int nSeq;
}
