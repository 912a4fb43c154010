/*
 * Public mutable fields: an int order status, a command and a cosRecordId.
 */
package com.solnorix.etc.vfj.bean;

import java.io.Serializable;

/**
 * 开卡指令状态
 */
public class OpenCardStatus implements Serializable {
    public int orderStatus;
    public String command;
    public String cosRecordId;
}
