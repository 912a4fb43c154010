package com.a.c.ble;

import com.elterio.bluetooth.DataCallback;

public class HandshakeCallback implements DataCallback {
    public HandshakeCallback(com.a.c.ble.BleConnection.ParsedFrameHandler frameHandler) {

    }

    @Override
    public void onData(byte[] response) {
    }

    @Override
    public void onError(String message) {
    }
}
