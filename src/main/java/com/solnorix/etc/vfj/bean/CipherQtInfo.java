/*
 * Public mutable fields for a recharge id, a command and its type.
 */
package com.solnorix.etc.vfj.bean;

import java.io.Serializable;

/**
 * deposit-cipher-qtetc 返回的圈存指令
 */
public class CipherQtInfo implements Serializable {
    public String rechargeId;
    public String command;
    public String commandType;
}
