/*
 * Holds one 33-protocol frame as hex strings: header, serial, control, length, data and an XOR
 * check byte. Outgoing frames take their serial from FrameSequence and their length from the data.
 * Parsed frames are filled through the setters, where setControl splits the control byte into
 * firstFlag and remaining. getSendFrame rebuilds control from those two values, adds the check
 * byte and joins the fields.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.pure33;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;

public class Double3Frame {
    private String header = "33";
    private String serialNumber;

    private String control;

    // 1 bit用于标记是否是第一包数据，另外7 bit标记剩余还有多少包数据
    private int firstFlag = 1;
    private int remaining = 0;


    private int length;

    private String data;
    private String bcc;


    public Double3Frame() {
    }

    /**
     * Uses the current sequence value as the serial, then advances it. Length counts bytes, so
     * data "A1B2C3" gives 3.
     */
    public Double3Frame(String data) {
        this.data = data;
        this.serialNumber = HexCodec.intToHex(FrameSequence.getInstance().getCount(),1);
        FrameSequence.getInstance().advance();

        this.length = data.length() / 2;

    }



    public void setHeader(String header) {
        this.header = header;
    }

    public String getSerialNumber() {
        return serialNumber;
    }


    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }


    public String getControl() {
        return control;
    }

    /**
     * The top bit of the control byte is firstFlag and the low seven bits are remaining: "82"
     * (10000010) gives 1 and 2, and "05" gives 0 and 5.
     */
    public void setControl(String control) {
        this.control = control;
        String binary4 = HexCodec.hexToBinary4(this.control.substring(0, 1));
        setFirstFlag(Integer.parseInt(binary4.substring(0, 1)));
        String binary8 = HexCodec.hexByteToBinary8(control);
        setRemaining(Integer.parseInt(binary8.substring(1), 2));
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }



    @Override
    public String toString() {
        return "Double3Frame{" +
                "ST='" + header + '\'' +
                ", SN='" + serialNumber  + '\'' +
                ", CTL='" + control + '\'' +
                ", LEN=" + length +
                ", DATA='" + data + '\'' +
                ", BCC='" + bcc + '\'' +
                '}';
    }

    /**
     * The XOR runs over serial, control, length byte and data, and leaves the header out. It uses
     * the stored control and bcc.
     */
    public boolean verifyBcc() {
        String bcc = "";
        bcc += serialNumber;
        bcc += getControl();
        bcc += HexCodec.intToHex(getLength(),1);
        bcc += getData();
        String checkBcc = HexCodec.xorChecksum(bcc);
        String bcc2 = getBcc();
LogUtil.debugWithTag("Double3Frame","yihuo1 = " + checkBcc);
LogUtil.debugWithTag("Double3Frame","yihuo2 = " + bcc2);
        // equals is case-sensitive, so the received byte must match the letter case that
        // xorChecksum produces.
        return checkBcc.equals(bcc2);
    }

    /**
     * The rebuilt frame uses a control byte recomputed from firstFlag and remaining, which for a
     * parsed frame equals the received byte.
     */
    public boolean verifyParity() {
        String sendFrame = getSendFrame();
        return sendFrame.length() % 2 == 0;
    }


    public int getFirstFlag() {
        return firstFlag;
    }

    public void setFirstFlag(int firstFlag) {
        this.firstFlag = firstFlag;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    /**
     * Returns false only for "80" and "00", whose remaining bits are zero. The dispatcher treats
     * true as more packets to come, for example with "81".
     */
    public boolean needsResponse() {
        if(control.equalsIgnoreCase("80")){
            return false;
        }else if(control.equalsIgnoreCase("00")){
            return false;
        }else{
            return true;
        }
    }


    public String getSendFrame() {
        String bcc;
        // Data must hold exactly two hex characters per counted byte; otherwise null is returned.
        if (getLength() * 2 != getData().length()) {
            LogUtil.errorWithTag("Double3Frame", "getSendFrame: bytelen != data.len" + "bytelen = " + getLength() + " datalen = " + getData().length());
            return null;
        }

        // computeBcc must run first because it rewrites control, which the header below reads.
        bcc = computeBcc();
        String head = header +serialNumber;
        head += control;
        head += HexCodec.intToHex(getLength(),1);
        String data = head + this.data+ bcc ;

        return data;
    }

    private String computeBcc() {
        String bcc ="";
        bcc += serialNumber;
        bcc += computeControl();
        bcc += HexCodec.intToHex(getLength(),1);
        bcc += getData();
        bcc = HexCodec.xorChecksum(bcc);
        return bcc;
    }

    private String computeControl() {
        String paddedBinary = HexCodec.byteToBinary8(getRemaining());

        // Places firstFlag as the top binary digit before the binary form of remaining, parses
        // that as base 2, and stores the hex result in control as well as returning it.
        return control = HexCodec.intToPaddedHex(Integer.parseInt(getFirstFlag() + paddedBinary, 2));
    }
}
