/*
 * Splits a response of at least 15 bytes into fixed fields when constructed and keeps them as raw
 * byte arrays. The getters return the stored arrays, while ReadBalance and toString build readable
 * forms from them.
 */
package com.solnorix.etc.channel.util;

import com.synevik.util.BytesBuffer;
import com.synevik.util.SimpleUtils;

import java.io.Serializable;

/**
 * 用于消费初始化返回数据的解析表示
 */

public class Init4PurchaseData implements Serializable {

    private byte[] balance;     //余额
    private byte[] trace;       //交易流水
    private byte[] credit;      //信用限额
    private byte[] random;      //随机数
    private byte algorithm;
    private byte ver;

    /**
     * Layout by offset: balance 0–3, trace 4–5, credit 6–8, version 9, algorithm 10, random 11–14.
     * Bytes after 14 are ignored. No exception is caught here.
     */
    public Init4PurchaseData(byte[] resp) {
        BytesBuffer buff = new BytesBuffer(resp);
        this.balance = buff.getValueN(0, 4);
        this.trace = buff.getValueN(4, 2);
        this.credit = buff.getValueN(6, 3);
        //密钥版本与算法标识
        byte[] algVer = buff.getValueN(9, 2);
        this.ver = algVer[0];
        this.algorithm = algVer[1];
        this.random = buff.getValueN(11, 4);
    }

    public byte[] getBalance() {
        return balance;
    }

    public byte[] getTrace() {
        return trace;
    }

    public byte getAlgorithm() {
        return algorithm;
    }

    public byte getVer() {
        return ver;
    }

    public byte[] getRandom() {
        return random;
    }

    public byte[] getCredit() {
        return credit;
    }

    /**
     * Turns the four balance bytes into an Integer through ntohl.
     */
    public Integer ReadBalance() {
        return SimpleUtils.ntohl(this.balance);
    }

    @Override
    public String toString() {

        // The algorithm and version bytes print as signed decimals, so 0x80 shows as -128.
        return new StringBuffer()
                .append("===================BEGIN INIT4LOAD DATA=====================\n")
                .append("TRACE\t\t=\t" + SimpleUtils.bytes2hex(trace)).append("\n")
                .append("BALANCE[H]\t=\t" + SimpleUtils.bytes2hex(balance)).append("\n")
                .append("BALANCE\t\t=\t" + ReadBalance()).append("\n")
                .append("CREDIT\t\t=\t" + SimpleUtils.bytes2hex(credit)).append("\n")
                .append("RANDOM\t\t=\t" + SimpleUtils.bytes2hex(random)).append("\n")
                .append("ALGORITHM\t=\t" + algorithm).append("\n")
                .append("VER\t\t\t=\t" + ver).append("\n")
                .append("========================  END 4 DATA  ======================\n")
                .toString();
    }

}
