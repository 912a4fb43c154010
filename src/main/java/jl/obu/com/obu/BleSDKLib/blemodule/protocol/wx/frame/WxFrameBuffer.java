/*
 * Mutable accumulator used by the frame dispatchers. It holds the expected length, the hex text
 * gathered so far, the count of continuation packets and a log tag, and reset clears everything
 * but the tag.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.wx.frame;

import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;

public class WxFrameBuffer {
    private int expectedLength = 0;
    private String data = "";
    private int packetCount = 0;
    private String tag = "";

    public void reset() {
        this.packetCount = 0;
        this.expectedLength = 0;
        this.data = "";
    }

    public void logFrame(String message) {
        // Compares expectedLength, in whatever unit the caller stored, with the bytes held at call
        // time; callers log continuations before appending, so the current packet is not yet
        // counted.
        if (this.expectedLength > this.data.length()/2) {
            LogUtil.debug(this.tag + "协议层返回数据,分包计数" + this.packetCount + " , 数据：" + message);
        } else {
            LogUtil.debug(this.tag + "协议层返回数据,无分包，整包数据：" + message);
        }
    }

    public WxFrameBuffer() {
        this.tag = "";
    }

    public int getExpectedLength() {
        return this.expectedLength;
    }

    public void setExpectedLength(int expectedLength) {
        this.expectedLength = expectedLength;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getPacketCount() {
        return this.packetCount;
    }

    public void setPacketCount(int packetCount) {
        this.packetCount = packetCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
