/*
 * Snapshot of the card files read in one pass plus a balance. The file arrays are stored as given,
 * not copied, so later changes the caller makes to them show through the getters.
 */
package com.elvelin.gz.hcb;

import java.io.Serializable;

/**
 * 读卡结果：0015（发行基本数据）、0016（持卡人）、0012、0019、0018 各文件内容与余额（分）。
 */
public class UserCard implements Serializable {
    private final byte[] f0015;
    private final byte[] f0016;
    private final byte[] f0012;
    private final byte[] f0019;
    private final byte[] f0018;
    /**
     * The only non-final field. setBalance can replace it after construction, while the file
     * contents stay bound to the arrays passed in.
     */
    private int balance;

    public UserCard(byte[] f0015, byte[] f0016, byte[] f0012, byte[] f0019, byte[] f0018, int balance) {
        this.f0015 = f0015;
        this.f0016 = f0016;
        this.f0012 = f0012;
        this.f0019 = f0019;
        this.f0018 = f0018;
        this.balance = balance;
    }

    public byte[] getF0015() {
        return f0015;
    }

    public byte[] getF0016() {
        return f0016;
    }

    public byte[] getF0019() {
        return f0019;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
