/*
 * Callback interfaces through which BluetoothController reports asynchronous results: scan hits,
 * connect outcomes, raw reply bytes, and decoded string or string-array replies, each one except
 * SimpleCallback paired with an onError that takes a message text.
 */
package com.elterio.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface BluetoothCallbacks {
    interface SimpleCallback {
        public void onSuccess();
    }
    interface ConnectCallback {
        public void onSuccess();
        public void onError(String error);
    }

    interface ScanCallback {
        public void onDeviceFound(BluetoothDevice device);
        public void onError(String error);
    }
    interface DataCallback {
        public void onData(byte[] data);
        public void onError(String error);
    }

    interface ArrayCommandCallback {
        public void onSuccess(String[] data);
        public void onError(String error);
    }
    /**
     * Declares the same methods as ArrayCommandCallback; queryParams reports through this one,
     * sendParams through the other.
     */
    interface ArrayQueryCallback {
        public void onSuccess(String[] data);
        public void onError(String error);
    }
    interface CommandCallback {
        public void onSuccess(String data);
        public void onError(String error);
    }
}
