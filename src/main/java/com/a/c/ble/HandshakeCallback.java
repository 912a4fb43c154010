/*
 * Passes each response or error unchanged to the wrapped frame handler; it is installed as
 * responseCallback while the packets answering message 10001 are sent.
 */
package com.a.c.ble;

import com.elterio.bluetooth.BluetoothCallbacks.DataCallback;

public class HandshakeCallback implements DataCallback {
    private final com.a.c.ble.BleConnection.ParsedFrameHandler frameHandler;

    public HandshakeCallback(com.a.c.ble.BleConnection.ParsedFrameHandler frameHandler) {
        this.frameHandler = frameHandler;
    }

    @Override
    public void onData(byte[] response) {
        frameHandler.onData(response);
    }

    @Override
    public void onError(String message) {
        frameHandler.onError(message);
    }
}
