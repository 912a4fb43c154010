/*
 * Passes each response or error unchanged to the wrapped frame handler; it is installed as
 * responseCallback while the config packets are sent after message 10003.
 */
package com.a.c.ble;

import com.elterio.bluetooth.BluetoothCallbacks.DataCallback;

public class ConfigCallback implements DataCallback {
    private final com.a.c.ble.BleConnection.ParsedFrameHandler frameHandler;

    public ConfigCallback(com.a.c.ble.BleConnection.ParsedFrameHandler frameHandler) {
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
