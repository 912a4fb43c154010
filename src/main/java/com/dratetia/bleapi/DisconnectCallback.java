/*
 * Passed to BleManager.connect and set as the connection's error callback.
 */
package com.dratetia.bleapi;

public interface DisconnectCallback {

    /** 断开连接 */
    void onDisconnected();
}
