/*
 * Checked exception with only a message constructor, so no cause is attached.
 */
package com.elvelin.utils;

/**
 * 卡片业务流程失败，消息可直接提示用户。
 */
public class VFJException extends Exception {
    public VFJException(String message) {
        super(message);
    }
}
