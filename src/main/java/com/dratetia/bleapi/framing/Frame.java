/*
 * Receiver contract: raw chunks enter through receive, and whole messages leave through
 * FrameListener.onMessage.
 */
package com.dratetia.bleapi.framing;

/**
 * 接收端侧的多分片重组。
 * 支持的策略包括基于序号的校验、基于计数的重组或超时处理。
 */
public interface Frame {
    interface FrameListener { void onMessage(byte[] message); }
    void receive(byte[] chunk);
}
