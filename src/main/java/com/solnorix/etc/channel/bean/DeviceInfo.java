/*
 * Serializable holder of two device-number strings and an int, with getters, setters and a
 * toString that lists all three.
 */
package com.solnorix.etc.channel.bean;

import java.io.Serializable;

/**
 * 车机设备信息
 */
public class DeviceInfo implements Serializable {

    //车机设备编号
    public String tNo;

    //车机sam设备编号
    public String nNo;

    //当前车机状态
    public int rseconds;

    /**
     * The status argument is stored in rseconds, so getRseconds returns whatever was passed as
     * status.
     */
    public DeviceInfo(String tNo, String nNo, int status) {
        this.tNo = tNo;
        this.nNo = nNo;
        this.rseconds = status;
    }

    public String gettNo() {
        return tNo;
    }

    public void settNo(String tNo) {
        this.tNo = tNo;
    }

    public String getnNo() {
        return nNo;
    }

    public void setnNo(String nNo) {
        this.nNo = nNo;
    }

    public int getRseconds() {
        return rseconds;
    }

    public void setRseconds(int rseconds) {
        this.rseconds = rseconds;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "tNo='" + tNo + '\'' +
                ", nNo='" + nNo + '\'' +
                ", rseconds=" + rseconds +
                '}';
    }
}
