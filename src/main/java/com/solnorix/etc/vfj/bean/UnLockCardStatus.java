/*
 * Public mutable String fields: unblock status, command and pinType.
 */
package com.solnorix.etc.vfj.bean;

import java.io.Serializable;

/**
 * qt-block-pin 返回的解锁状态
 */
public class UnLockCardStatus implements Serializable {
    public String cardUnblockStatus;
    public String command;
    public String pinType;
}
