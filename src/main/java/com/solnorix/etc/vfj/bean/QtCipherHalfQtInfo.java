/*
 * Public mutable String fields for a recharge id, a command and a command type.
 */
package com.solnorix.etc.vfj.bean;

import java.io.Serializable;

/**
 * deposit-cipher-half-qtetc 返回的半条圈存指令
 */
public class QtCipherHalfQtInfo implements Serializable {
    public String rechargeId;
    public String command;
    public String commandType;
}
