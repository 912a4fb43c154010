/*
 * Models one protocol frame as hex-string fields and converts between the control word and its
 * flag and index parts. Sending code fills data, flag and index and calls buildFrame, which
 * derives the control and the XOR checksum. Receiving code fills the fields from parsed text and
 * then calls checkParity and checkBcc. The length field is one byte wide, or two in the CHONG_QING
 * region, in the built text, in the checksum input and in the check alike. The region is read from
 * a shared static on each call, so a frame built under one setting and checked under another will
 * disagree.
 */
package jl.obu.com.obu.BleSDKLib.blemodule.protocol.frame;

import jl.obu.com.obu.BaseTool.common.basetool.HexCodec;
import jl.obu.com.obu.BaseTool.common.basetool.LogUtil;
import jl.obu.com.obu.BleSDKLib.blemodule.sdk.region.RegionConfig;

/**
 * 帧格式：50 + 控制 + 长度 + 数据 + 校验和
 * CHONG_QING 区域的长度为两字节，其余区域为一字节。
 */
public class DataFrame {

    /**
     * Start byte; parsed frames overwrite it with the byte actually received.
     */
    private String start = "50";

    /**
     * 帧序号
     */
    private String serial;

    /**
     * 控制域：最高位为标志位，其余位为序号
     */
    private String control;
    private String checksum;


    private int length;

    /**
     * The flag defaults to 1, so a frame made from data alone keeps the flag bit set unless
     * setFlag clears it.
     */
    private int flag = 1;
    private int index  = 0;
    private String data;


    public DataFrame() {
    }

    /**
     * 根据用户输入的数据，生成数据帧
     */
    public DataFrame(String data) {
        this.data = data;
        length = data.length() / 2;
    }


    public void setStart(String start) {
        this.start = start;
    }

    public String getControl() {
        return control;
    }

    /**
     * Splits the four-digit control: the flag is the top bit of the first hex digit, and the index
     * is every bit of the 16-bit binary form after the first. For "8003" that gives flag 1 and
     * index 3.
     */
    public void setControl(String control) {
        this.control = control;
        setFlag(Integer.parseInt(HexCodec.hexToBinary4(control.substring(0,1)).substring(0,1)));
        String binary16 = HexCodec.hexShortToBinary16(control);
        setIndex(Integer.parseInt( binary16.substring(1),2));
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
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
        // Printing recomputes control from flag and index, which overwrites the control that was
        // parsed in. The checksum printed is the one the frame carries.
        control = computeControl();
        return "Double3Frame{" +
                "ST='" + start + '\'' +
                ", SN='" + serial + '\'' +
                ", CTL='" + control + '\'' +
                ", LEN=" + length +
                ", DATA='" + data + '\'' +
                ", BCC='" + checksum + '\'' +
                '}';
    }

    /**
     * 校验最后的一字节校验位是否正确
     */
    public boolean checkBcc() {
        // Recomputes the XOR over start, the control as received, the length field and the data,
        // then compares it with the carried checksum; unlike computeChecksum, it does not rebuild
        // the control from flag and index.
        String frameStr = "";
        frameStr += start;
        frameStr += getControl();
        if("CHONG_QING".equals(RegionConfig.region)){
            frameStr += HexCodec.intToHex(getLength(), 2);
        }else {
            frameStr += HexCodec.intToHex(getLength(), 1);
        }
        frameStr += getData();
        String yihuo1 = HexCodec.xorChecksum(frameStr);
        String yihuo2 = getChecksum();
        LogUtil.debugWithTag("Pure50Frame", "yihuo1 = " + yihuo1);
        LogUtil.debugWithTag("Pure50Frame", "yihuo2 = " + yihuo2);
        // The computed checksum is upper case, while received frames are lower-cased.
        return (yihuo1.equalsIgnoreCase(yihuo2));
    }

    /**
     * 校验整帧长度是否是偶数
     */
    public boolean checkParity() {
        // Rebuilding the frame replaces the control field with the one computed from flag and
        // index, and the check then only asks whether the hex text holds whole bytes.
        int fullLen = buildFrame().length();
        return fullLen % 2 == 0;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isFrameEnd() {
        //如果是 8001 起始帧 不结束
        if (this.control.equalsIgnoreCase("8001")) {
            return false;
        } else {
            return !this.control.equalsIgnoreCase(control);
        }
    }


    /**
     * 根据协议生成数据帧帧
     */
    public String buildFrame() {

        // The length must match the data: a length of 3 needs six hex characters, otherwise null
        // is returned and nothing is built.
        if (getLength()*2 != getData().length()){
            LogUtil.errorWithTag("Pure50Frame","getSendFrame: bytelen != data.len" +
                        "bytelen = "+getLength()+" datalen = "+getData().length());
            return null;
        }
        // computeChecksum runs first because it also stores the control derived from flag and
        // index, which the next lines concatenate.
        String check = computeChecksum();
        String build="";
        if("CHONG_QING".equals(RegionConfig.region)){
            build = start + control + HexCodec.intToHex(getLength(), 2) + data + check;
        }else {
            build = start + control + HexCodec.intToHex(getLength(), 1) + data + check;
        }
        return build;
    }

    /**
     * 计算BCC
     */
    private String computeChecksum() {
        String frameStr = "";
        frameStr += start;
        frameStr += computeControl();
        if("CHONG_QING".equals(RegionConfig.region)){
            frameStr += HexCodec.intToHex(getLength(), 2);
        }else {
            frameStr += HexCodec.intToHex(getLength(), 1);
        }
        frameStr += getData();
        return HexCodec.xorChecksum(frameStr);
    }

    /**
     * 计算控制域
     */
    private String computeControl() {
        // Puts the flag bit in front of the binary index, reads the result as one number, and
        // stores its hex form in control as well as returning it.
        String indexShiftBinary = HexCodec.shortToBinary16(getIndex());
        int coontrolInt = Integer.parseInt(getFlag()+indexShiftBinary,2);
        control = HexCodec.intToPaddedHex(coontrolInt);
        return control;
    }
}
