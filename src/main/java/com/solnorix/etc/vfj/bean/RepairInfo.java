/*
 * Public mutable String fields for a fix status, a command and a recharge id.
 */
package com.solnorix.etc.vfj.bean;

import java.io.Serializable;

/**
 * qt/deposit/repair 返回的修复指令
 */
public class RepairInfo implements Serializable {
    public String fixStatus;
    public String command;
    public String rechargeId;
}
