/*
 * Installed as the state machine's status listener once a connect request is accepted.
 */
package com.galnoRia.bleapi;

public interface DisconnectCallback {
    void onDisconnected();
}
