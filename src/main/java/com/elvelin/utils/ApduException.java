/*
 * Checked exception carrying a card-command failure text.
 */
package com.elvelin.utils;

/**
 * 卡片指令失败，消息为状态字（如 "6A82"）或错误说明。
 */
public class ApduException extends Exception {
    public ApduException(String message) {
        super(message);
    }

    /**
     * 以错误码构造，消息为其十进制文本
     */
    public ApduException(int code) {
        // E.g. code -1 gives the message "-1".
        super(String.valueOf(code));
    }
}
