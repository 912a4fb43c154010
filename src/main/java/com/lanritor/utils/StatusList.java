/*
 * Defines one-byte status codes and maps a code to message text through GetErrInfo.
 */
package com.lanritor.utils;

/**
 * 固件底层返回状态 
 * @ClassName StatusList
 */
public class StatusList 
{
    /**
     * 正常错误码
     */
    public static final byte STATUS_OK = 0x00 ;
    public static final byte STATUS_FAIL = 0x01; 
    public static final byte STATUS_TIMEOUT = 0x02; 
    public static final byte STATUS_SAFEERR = 0x03; 
    public static final byte STATUS_CMDERR = 0x04;	
    public static final byte STATUS_CMDLEN = 0x05;
    public static final byte STATUS_RECVERR = 0x06; 
    public static final byte STATUS_BAKLEN = 0x07;
    public static final byte STATUS_NOTAGE = 0x08;
    public static final byte STATUS_WROTAGE = 0X09;
    
    /**
     * Codes jump from 0x09 to 0x10, so 0x0A..0x0F are not named here.
     */
    public static final byte STATUS_CHECKSUM = 0X10;
    public static final byte STATUS_CONNECT = 0X11;
    public static final byte STATUS_NOREQ = 0X12;
    public static final byte STATUS_DES = 0X13;
    public static final byte STATUS_MAC = 0X14;
    public static final byte STATUS_COSERR = 0X15;
    
    /**
     * 0x40 and 0x80 are single bits; 0x80 needs the cast and equals -128 as a byte.
     */
    public static final byte STATUS_INPLACE = (byte) 0x40;
    public static final byte STATUS_LOWPWR = (byte) 0x80;

    /**
     * 最大包长度
     */
    public static final int PACKET_MAXLEN = 512;
    
    /**
     * Returns a Chinese message only for STATUS_SAFEERR, STATUS_CMDLEN, STATUS_BAKLEN and
     * STATUS_NOREQ, and an empty string for every other code, listed or not, so the result is
     * never null.
     */
    public static String GetErrInfo(byte status)
    {
        String ptrDesc;
        switch(status)
        {
            case STATUS_OK:
                ptrDesc = "";
                break;
            case STATUS_FAIL:
                ptrDesc = "";
                break;
            case STATUS_TIMEOUT:
                ptrDesc = "";
                break;
            case STATUS_SAFEERR:
                ptrDesc = "安全条件不满足";
                break;
            case STATUS_CMDERR:
                ptrDesc = "";
                break;
            case STATUS_CMDLEN:
                ptrDesc = "请求包长度错误";
                break;
            case STATUS_RECVERR:
                ptrDesc = "";
                break;
            case STATUS_BAKLEN:
                ptrDesc = "回应包长度错误";
                break;
            case STATUS_NOTAGE:
                ptrDesc = "";
                break;
            case STATUS_WROTAGE:
                ptrDesc = "";
                break;
            case STATUS_CHECKSUM:
                ptrDesc = "";
                break;
            case STATUS_CONNECT:
                ptrDesc = "";
                break;
            case STATUS_NOREQ:
                ptrDesc = "未收到OBU请求包";
                break;
            case STATUS_DES:
                ptrDesc = "";
                break;
            case STATUS_MAC:
                ptrDesc = "";
                break;
            case STATUS_COSERR:
                ptrDesc = "";
                break;
            case STATUS_INPLACE:
                ptrDesc = "";
                break;
            case STATUS_LOWPWR:
                ptrDesc = "";
                break;
            default:
                ptrDesc = "";
                break;
        }
        return ptrDesc;
    }
}
