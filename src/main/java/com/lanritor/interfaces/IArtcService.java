/*
 * connect takes an address string, and initialize and connect report their outcome as a boolean.
 */
package com.lanritor.interfaces;

/**
 * 蓝牙服务：初始化、连接、断开、关闭
 */
public interface IArtcService {
    boolean initialize();

    boolean connect(String address);

    void disconnect();

    void close();
}
