/*
 * The fixed per-frame overhead that CommandSender subtracts from the maximum frame length.
 */
package com.aldaria.etcble.b;

/**
 * 传输帧开销：帧头50、序号2字节、长度1字节、校验1字节
 */
public class FrameOverhead {
    public static int extraLength() {
        return 5;
    }
}
