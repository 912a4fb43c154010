/*
 * Holds the load-initialisation values and the TAC as strings, each stored exactly as passed
 * through the creditSet accessors and read back through creditGet.
 */
package com.lannovio.android_gvbledevicesdk.manage.bean;

/**
 * 圈存初始化结果（旧余额、联机序号、密钥版本、算法标识、随机数、MAC1）与圈存写卡的 TAC
 */
public class CreditForLoadResult {
    /**
     * Money and serial values are kept as text, so any numeric conversion is left to the caller.
     */
    private String oldMoney;
    private String paySerial;
    private String keyVersion;
    private String suanfaId;
    private String rand;
    private String mac1;
    /**
     * The TAC is set separately from the initialisation values, so an instance can hold those
     * while tac is still null.
     */
    private String tac;

    public String creditGetOldMoney() { return oldMoney; }
    public void creditSetOldMoney(String oldMoney) { this.oldMoney = oldMoney; }
    public String creditGetPaySerial() { return paySerial; }
    public void creditSetPaySerial(String paySerial) { this.paySerial = paySerial; }
    public void creditSetKeyVersion(String keyVersion) { this.keyVersion = keyVersion; }
    public void creditSetSuanfaId(String suanfaId) { this.suanfaId = suanfaId; }
    public String creditGetRand() { return rand; }
    public void creditSetRand(String rand) { this.rand = rand; }
    public String creditGetMac1() { return mac1; }
    public void creditSetMac1(String mac1) { this.mac1 = mac1; }
    public String creditGetTac() { return tac; }
    public void creditSetTac(String tac) { this.tac = tac; }
}
