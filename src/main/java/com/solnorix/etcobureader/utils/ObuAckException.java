package com.solnorix.etcobureader.utils;

/**
 * OBU应答异常：设备回复的应答状态不是成功时抛出，message 为设备应答内容
 */
public class ObuAckException extends Exception {

    public ObuAckException(String message) {
        super(message);
    }
}
