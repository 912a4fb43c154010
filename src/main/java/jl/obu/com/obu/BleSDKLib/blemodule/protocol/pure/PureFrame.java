/*
 * Holds one FE0155AA3324 frame as its payload byte count, payload hex and BCC, and can rebuild or
 * check it from those fields. computeBcc and checkBcc both XOR-sum the fixed header, the length
 * rendered by HexCodec.intToHex and the payload, so a frame built by buildSendFrame carries the
 * BCC that checkBcc expects for those fields.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;

public class PureFrame {
    private int length;
    private String data;
    private String bcc;

    public String getBcc() {
        return bcc;
    }
    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "FE55AAFrame{, LEN=" + this.length + ", DATA='" + this.data + '\'' + ", BCC='" + this.bcc + '\'' + '}';
    }

    public boolean checkBcc() {
        String tag = "C";

        String bcc1 = "FE0155AA33" + "24" + HexCodec.intToHex(getLength(), 1) + this.getData();
        bcc1 = HexCodec.xorChecksum(bcc1);
        String bcc2 = this.getBcc();
        LogUtil.debugWithTag(tag,"yihuo1 = " + bcc1);
        LogUtil.debugWithTag(tag,"yihuo2 = " + bcc2);
        // Plain string comparison, so the computed and received checksums must also match in
        // letter case.
        return bcc1.equals(bcc2);
    }

    public boolean checkParity() {
        String sendFrame = this.buildSendFrame();
        return sendFrame.length() % 2 == 0;
    }

    public String buildSendFrame() {
        // length counts bytes and data holds two hex characters per byte; length 3 needs exactly 6
        // characters, otherwise null is returned.
        if (this.getLength()*2 != this.getData().length()) {
            LogUtil.errorWithTag("C","getSendFrame: bytelen != data.lenbytelen = " + this.getLength() + " datalen = " + this.getData().length());
            return null;
        }
        String bcc = this.computeBcc();

        return "FE0155AA33" + "24" + HexCodec.intToHex(getLength(), 1) +this.data+ bcc;
    }



    private String computeBcc() {
        String input = "FE0155AA33" + "24" + HexCodec.intToHex(getLength(), 1);
        String frame = input + this.getData();
        return HexCodec.xorChecksum(frame);
    }
}
