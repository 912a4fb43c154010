// Stand-in for the POS vendor's APDUCmd (com.ums.upos.uapi): one APDU command and its response
// (data out, status words SW1 SW2).
package com.ums.upos.uapi.card.cpu;

public class APDUCmd {
    private byte cla;
    private byte ins;
    private byte p1;
    private byte p2;
    private int lc;
    private int le;
    private final byte[] dataIn = new byte[256];
    private byte[] dataOut = new byte[256];
    private int dataOutLen;
    private byte swa;
    private byte swb;

    public byte getCla() {
        return cla;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public byte getIns() {
        return ins;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public byte getP1() {
        return p1;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public byte getP2() {
        return p2;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public int getLc() {
        return lc;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public int getLe() {
        return le;
    }

    public void setLe(int le) {
        this.le = le;
    }

    public byte[] getDataIn() {
        return dataIn;
    }

    public byte[] getDataOut() {
        return dataOut;
    }

    public void setDataOut(byte[] dataOut) {
        this.dataOut = dataOut;
    }

    public int getDataOutLen() {
        return dataOutLen;
    }

    public void setDataOutLen(int dataOutLen) {
        this.dataOutLen = dataOutLen;
    }

    public byte getSwa() {
        return swa;
    }

    public void setSwa(byte swa) {
        this.swa = swa;
    }

    public byte getSwb() {
        return swb;
    }

    public void setSwb(byte swb) {
        this.swb = swb;
    }
}
