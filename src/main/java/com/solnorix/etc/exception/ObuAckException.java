/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.solnorix.etc.exception;

/**
 * OBU 回复卡片指令失败（应答不是正常结果）
 */
public class ObuAckException extends Exception {

    public ObuAckException(String message) {
        super(message);
    }
}
