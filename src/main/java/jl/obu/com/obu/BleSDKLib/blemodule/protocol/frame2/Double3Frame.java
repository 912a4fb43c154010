/*
 * Builds one outgoing protocol frame as a hex string of ST, CTL, a one-byte length, DATA and an
 * XOR checksum. The payload and its byte count are fixed when the frame is constructed. Control
 * and seq are set afterwards and folded into CTL, which buildCtl recomputes and stores whenever
 * buildBcc or toString runs. getSendFrame is the output path used by the sender.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame2;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;

/**
 * 帧格式：ST + CTL + LEN + DATA + BCC
 **/

public class Double3Frame {

    private String st = "50";
    private String sn;
    private String ctl;
    private int length;
    private String data;
    private String bcc;

    private int control = 1;
    private int seq = 0;

    public Double3Frame() {
    }


    public Double3Frame(String data) {
        this.data = data;
        // Byte count of the hex payload, e.g. "a1b2c3" gives 3; an odd-length string rounds down.
        length = data.length() / 2;
    }

    public int getLength() {
        return length;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        ctl = buildCtl();
        bcc = buildBcc();
        return "Double3Frame{" +
                "ST='" + st + '\'' +
                ", SN='" + sn + '\'' +
                ", CTL='" + ctl + '\'' +
                ", LEN=" + length +
                ", DATA='" + data + '\'' +
                ", BCC='" + bcc + '\'' +
                '}';
    }

    public int getControl() {
        return control;
    }

    public void setControl(int control) {
        this.control = control;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }


    /**
     * 打包发送数据
     */
    public String getSendFrame() {
        // Odd-length payloads are rejected here: for "abc" the length is 1, and 1*2 != 3.
        if ((getLength() * 2) != getData().length()) {
            LogUtil.errorWithTag("Pure50Frame", "getSendFrame: bytelen != data.len" + "bytelen = " + getLength() + " datalen = " + getData().length());
            return null;
        }
        // buildBcc runs buildCtl, which stores ctl, so this call must come before the
        // concatenation below or ctl would still be null.
        String bcc = buildBcc();
        String finalString = st +
                ctl +
                HexCodec.intToHex(getLength(), 1) +
                data +
                bcc;
        return finalString;
    }

    private String buildBcc() {
        String frameStringPart = "";
        frameStringPart += st;
        frameStringPart += buildCtl();
        frameStringPart += HexCodec.intToHex(getLength(), 1);
        frameStringPart += getData();
        // The checksum covers every field that precedes it in the frame.
        return HexCodec.xorChecksum(frameStringPart);
    }

    private String buildCtl() {
        String seqBinaryString = HexCodec.shortToBinary16(getSeq());
        // Control is written in front of seq's binary digits and the result is parsed as base 2,
        // so a control of 1 sets the bit above seq. A control of 2 or more is not a binary digit
        // and makes parseInt throw NumberFormatException.
        int ctlInt = Integer.parseInt(getControl() + seqBinaryString, 2);
        ctl = HexCodec.intToPaddedHex(ctlInt);
        return ctl;
    }
}
