/*
 * A plain bean with getters and setters for version, battery level, OBU id, serial number and
 * activation state. It does no parsing, so callers store values that are already decoded.
 */
package com.dalviza.blecardsdk.libaries.bean;

/**
 * 齐鲁新设备OBU信息：版本、电量、OBU编号、序列号、激活状态
 */
public class ObuInfoSDQL {
    private String ver;
    /**
     * Battery level is the only numeric field; the others are strings.
     */
    private int batlev;
    private String obuid;
    private String obusn;
    private String newactstate;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public int getBatlev() {
        return batlev;
    }

    public void setBatlev(int batlev) {
        this.batlev = batlev;
    }

    public String getObuid() {
        return obuid;
    }

    public void setObuid(String obuid) {
        this.obuid = obuid;
    }

    public String getObusn() {
        return obusn;
    }

    public void setObusn(String obusn) {
        this.obusn = obusn;
    }

    public String getNewactstate() {
        return newactstate;
    }

    public void setNewactstate(String newactstate) {
        this.newactstate = newactstate;
    }
}
