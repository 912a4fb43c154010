/*
 * Holds static settings, frame tables, counters and one preallocated codec object per command for
 * the framed transfer. chunkSize is read by BleTransfer.writeChunks when it counts frames; the
 * other fields are shared by any code that drives the transfer.
 */
package com.aldaria.lw.etc.config;

import com.aldaria.lw.etc.a.Messages;
import com.aldaria.lw.etc.h.Constants;

/**
 * Settings, buffers and counters of the framed data transfer.
 */

public class ProtocolConfig {
    /**
     * Starts true.
     */
    public static boolean isReady = true;   //通道状态，true：空闲，false：非空闲(读写前后)
    public static boolean busy;            //是否允许读取蓝牙数据
    public static boolean enabled;         //是否允许跟蓝牙连接(控制通道是否开启)
    public static int retryCount;                   //发送重试记数
    public static int frameLength;   //当前设备一帧数据最大长度
    public static int readCount;    //发送内容帧数
    public static int writeCount;    //接收内容帧数
    public static int sequence;            //already written
    /**
     * 16 rows, each Constants.getMaxByte() plus 20 bytes. The size is fixed when the class loads,
     * so later changes to that limit do not resize it.
     */
    public static byte[][] pendingFrames =  new byte[16][Constants.getMaxByte() + 20];
    /**
     * BleTransfer.writeChunks divides the data length by this and rounds up to count frames, so 45
     * bytes give 3 frames; it must not be 0, since it is a divisor.
     */
    public static int chunkSize = 20;  //一次最大写长度
    /**
     * Fixed at 1400 bytes.
     */
    public static byte[] receiveBuffer = new byte[1400];  //接收数据
    public static int errorCode;          //返回结果
    /**
     * 3000 ms, that is 3 seconds, a tenth of BleCommonVariable.timeoutMs.
     */
    public static long timeoutMs = 3000L;            //数据最大超时限制

    /**
     * 以下变量用于解析对应指令
     */
    public static Messages.PacketRecord transferCodec = new Messages.PacketRecord();
    /**
     * statusCodec and infoCodec are both ShortRecord but separate instances, so filling one leaves
     * the other untouched.
     */
    public static Messages.ShortRecord statusCodec = new Messages.ShortRecord();
    public static Messages.LargeRecord selectCodec = new Messages.LargeRecord();
    public static Messages.ConfigRecord jumpCodec = new Messages.ConfigRecord();
    public static Messages.PairRecord readCodec = new Messages.PairRecord();
    public static Messages.TinyRecord updateCodec = new Messages.TinyRecord();
    public static Messages.StatusRecord closeCodec = new Messages.StatusRecord();
    public static Messages.InitRecord recordCodec = new Messages.InitRecord();
    public static Messages.ResponseRecord signCodec = new Messages.ResponseRecord();
    public static Messages.Block256 verifyCodec = new Messages.Block256();
    public static Messages.SignatureRecord fileCodec = new Messages.SignatureRecord();
    public static Messages.DataBlock pinCodec = new Messages.DataBlock();
    public static Messages.FlaggedRecord keyCodec = new Messages.FlaggedRecord();
    public static Messages.VariableRecord dataCodec = new Messages.VariableRecord();
    public static Messages.KeyRecord tagCodec = new Messages.KeyRecord();
    public static Messages.ExtendedRecord aidCodec = new Messages.ExtendedRecord();
    public static Messages.AuthRecord resetCodec = new Messages.AuthRecord();
    public static Messages.ShortRecord infoCodec = new Messages.ShortRecord();
}
