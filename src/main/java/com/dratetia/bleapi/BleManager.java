/*
 * Owns one StateMachine, created in init and registered with ListenerRegistry, and routes scan,
 * connect, send and disconnect through it. Caller callbacks are wrapped before being passed down.
 * The scan wrapper drops found devices while a connect is under way. The connect wrapper retries
 * failed attempts before reporting failure. Sends run on a new thread and go out only when the
 * connection status is 2. Otherwise the caller gets an error and a timeout after 100 ms.
 */
package com.dratetia.bleapi;

import android.bluetooth.BluetoothDevice;

import com.dratetia.bleapi.ble.BleScanner;
import com.dratetia.bleapi.service.ListenerRegistry;
import com.dratetia.bleapi.transfer.StateMachine;

public class BleManager {
     private static BleManager instance;
    // 连接中标志，连接过程中停止返回设备上报
    private boolean connecting = false;
    // 连接重试次数
    private int reconnectCount = 0;

    /**
     * Created once by init; status 2 is treated as connected, and 0 and 1 as not busy.
     */
    private StateMachine connection = null;
    private ScanCallback2 scanCallback;
    private ConnectCallback connectCallback;

    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
            // init runs once here; a later call does nothing because connection is already set.
            instance.init();
        }
        return instance;
    }

    public void init() {
        if (connection == null) {
            connection = new StateMachine();
            ListenerRegistry.getInstance().addListener(connection);
        }
    }

    public void startScan(final int maxScanSeconds, final ScanCallback2 scanCallback2) {
        // Kept in a field and passed to the scanner. Found devices are dropped while connecting is
        // true, but timeouts are always passed on.
        scanCallback = new ScanCallback2() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi) {
                if (!connecting) {
                    scanCallback2.onDeviceFound(device, rssi);
                }
            }

            @Override
            public void onScanTimeout() {
                scanCallback2.onScanTimeout();
            }
        };
        BleScanner.getInstance().startScan(maxScanSeconds, null, scanCallback);
    }

    public void connect(final BluetoothDevice device, final ConnectCallback connectCallback, final DisconnectCallback disconnectCallback) {
        BleScanner.getInstance().stopScan();
        // Reset for each new connect. Failures count 2, 1, 0 (each followed by a retry), then -1
        // (reported), so four attempts in all.
        reconnectCount = 3;
        this.connectCallback = new ConnectCallback() {
            @Override
            public void onConnected() {
                connecting = false;
                connectCallback.onConnected();
            }

            @Override
            public void onConnectFailed(String e) {
                reconnectCount--;
                if (reconnectCount >= 0) {
                    try {
                        // Waits 100 ms before each retry, on the thread that delivered the
                        // failure.
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                    }
                    String logInfo = "重新连接蓝牙:" + device + ", state:" + connection.getStatus() + ", reConnectCount: " + reconnectCount;
                    // 重连时继续使用当前的包装回调
                    if (connection != null && connection.getStrategy().connect(device, BleManager.this.connectCallback))
                        connection.setErrorCallback(disconnectCallback);
                } else {
                    connecting = false;
                    connectCallback.onConnectFailed(e);
                }
            }
        };

        // When the status is 0 and GATT is ready, the phase is set to 1 before the strategy
        // connects.
        if (connection.getStatus() == 0 && connection.isGattReady()) {
            connection.setPhase(1);
        }
        // Set before connecting so scan reports stop at once. It is cleared only on success or on
        // the final failure.
        connecting = true;
        String logInfo = "连接蓝牙:" + device + ", state:" + connection.getStatus();
        // The disconnect callback is registered as the error callback only when the strategy's
        // connect returns true.
        if (connection != null && connection.getStrategy().connect(device, this.connectCallback))
            connection.setErrorCallback(disconnectCallback);
    }

    public void disconnect() {
        if (connection != null) {
            connection.getStrategy().disconnect();
        }
    }

    public void send(final byte[] frame, final int device, final CommandCallback cmdCallback, final ResponseCallback responseCallback) {
        // When not connected, onError(-1, ...) and onTimeout are still delivered on another thread
        // after 100 ms, so BleClient's waits end with a timeout failure instead of running the
        // full limit.
        if (!isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    cmdCallback.onError(-1, "发送失败：设备忙或未连接");
                    responseCallback.onTimeout();

                }
            }).start();

        } else if (connection != null) {
            // Each connected send runs the strategy on its own new thread, so send returns at
            // once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.getStrategy().send(frame, device, cmdCallback, responseCallback);
                }
            }).start();
        }
    }

    /**
     * True for any status other than 0 and 1, including 2, the connected state;
     * BleClient.isConnected relies on this.
     */
    public boolean isBusy() {
        connection.getStatus();
        return (connection.getStatus() != 1 && connection.getStatus() != 0);
    }

    private boolean isConnected() {
        return (connection != null && connection.getStatus() == 2);
    }

}
