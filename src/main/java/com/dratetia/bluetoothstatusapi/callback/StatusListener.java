/*
 * Contract for connection lifecycle changes, errors and text messages.
 */
package com.dratetia.bluetoothstatusapi.callback;

public interface StatusListener {
    void onConnected();
    void onDisconnected();
    void onError();
    void onMessage(String message);
}
