package com.a.c.ble;

import com.elterio.bluetooth.DataCallback;

public class ConfigCallback implements DataCallback {
    public ConfigCallback(com.a.c.ble.BleConnection.ParsedFrameHandler frameHandler) {

    }

    @Override
    public void onData(byte[] response) {
    }

    @Override
    public void onError(String message) {
    }
}
