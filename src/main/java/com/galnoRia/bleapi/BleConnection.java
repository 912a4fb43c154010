/*
 * Keeps one shared GattStateMachine and drives scanning, connecting and sending through it.
 * getInstance creates the singleton and registers the state machine with StateListenerRegistry, so
 * it must run before anything else. startScan passes found devices on only while no connect is in
 * progress. connect stops scanning, sets the connecting flag and a retry budget, and hands a
 * wrapping ConnectCallback to the state object from getState(). send and disconnect also go
 * through getState(). The value from getRetryCount() decides whether send goes ahead and what
 * isBusy reports.
 */
package com.galnoRia.bleapi;

import android.bluetooth.BluetoothDevice;

import com.galnoRia.bleapi.connect.GattStateMachine;
import com.galnoRia.bleapi.link.BleScanner;
import com.galnoRia.bleapi.service.StateListenerRegistry;

public class BleConnection {
    private static BleConnection instance;

    private ScanCallback2 scanCallback;
    private ConnectCallback connectCallback; // 连接回调
    private boolean connecting = false;      // 正在连接标志，连接期间忽略扫描结果
    private int reconnectCount = 0;          // 剩余重连次数
    /**
     * Created once by registerService; connect, disconnect and send all act through its current
     * state object from getState().
     */
    private GattStateMachine bleDevice = null;

    public static BleConnection getInstance() {
        if (instance == null) {
            instance = new BleConnection();
            // Registering here means a new singleton already has its state machine before any scan
            // or connect.
            instance.registerService();
        }
        return instance;
    }

    public void registerService(){
        // The null guard lets repeated calls, such as the one in ObuManager's constructor, keep
        // the first state machine and add the listener only once.
        if(this.bleDevice == null){
            this.bleDevice = new GattStateMachine();
            StateListenerRegistry.getInstance().addListener(this.bleDevice);
        }
    }

    public void startScan(int timeout, ScanCallback2 callback) {
        // Each call replaces the stored wrapper, and the caller's callback is reached only through
        // it.
        scanCallback = new ScanCallback2() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi) {
                // While connecting is true (set by connect, cleared on success or final failure),
                // found devices are dropped, so one scan cannot start a second connection.
                if(connecting){

                }else{
                    callback.onDeviceFound(device, rssi);
                }

            }
            @Override
            public void onScanTimeout() {

                // Timeouts are passed on even while a connect is in progress.
                callback.onScanTimeout();
            }

        };
        BleScanner.getInstance().startScan(timeout, null, scanCallback);
    }

    public void connect(BluetoothDevice device, ConnectCallback callback,DisconnectCallback disconnectCallback) {
        // 连接设备时停止扫描并重置重连次数
        BleScanner.getInstance().stopScan();
        // After each failure the count drops, and a retry runs while it stays at zero or above. So
        // 3 allows three retries and four attempts in total, and the fourth failure (count -1)
        // reaches the caller.
        this.reconnectCount = 3;

        // The wrapper is kept in a field so each retry hands this same object back to the state
        // machine, which keeps the shared countdown going.
        this.connectCallback = new ConnectCallback() {
            @Override
            public void onConnected() {
                connecting = false;
                callback.onConnected();
            }
            @Override
            public void onConnectFailed(String errorMessage) {
                reconnectCount--;
                if(reconnectCount>=0){
                    try {
                        // Short pause before retrying; an interrupt only cuts the wait short.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }

                    String connectDeviceMsg = "重新连接蓝牙:"+device+", state:"+ bleDevice.getRetryCount()+", reConnectCount: "+reconnectCount;

                    if(bleDevice != null){
                        // The status listener is installed only when the state accepts the connect
                        // request, the same as for the first attempt below.
                        if(bleDevice.getState().connect(device,connectCallback)){
                            bleDevice.setStatusListener(disconnectCallback);
                        }
                    }
                }else{
                    // Clearing the flag lets the next scan report devices again.
                    connecting = false;
                    callback.onConnectFailed(errorMessage);
                }

            }

        };

        // 状态为 0 且蓝牙已开启时，切换到状态 1
        if(bleDevice.getRetryCount()==0 && bleDevice.isBluetoothEnabled()) {
            bleDevice.setMode(1);
        }

        // Set before calling the state so that device results arriving during the attempt are
        // ignored.
        connecting = true;
        String connectDeviceMsg = "连接蓝牙:"+device+", state:"+ bleDevice.getRetryCount();
        if(bleDevice != null){
            if(bleDevice.getState().connect(device,this.connectCallback)){
                bleDevice.setStatusListener(disconnectCallback);
            }
        }
    }

    public void disconnect() {
        if(bleDevice!=null) {
            bleDevice.getState().disconnect();
        }
    }

    public void send(final byte[] data,final int timeout, final ResultCallback resultCallback,final ResponseCallback responseCallback) {

        // Only the value 2 from getRetryCount counts as connected.
        if(!isConnected()){

            // When not connected, after 100 ms the caller gets onError(-1) and then
            // responseCallback.onTimeout, so a caller waiting on a reply queue is released with a
            // timeout result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    resultCallback.onError(-1, "发送失败：设备忙或未连接");
                    responseCallback.onTimeout();
                }
            }).start();


        }else{
            if(bleDevice != null){
                // The state's send runs on its own thread, so this method returns at once and
                // results arrive through the callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bleDevice.getState().send(data,timeout, resultCallback,responseCallback);
                    }
                }).start();

            }
        }
    }
    public void setNotifyCallback(NotifyCallback callback)    {
        // Without a state machine the callback is not installed and nothing is reported.
        if(bleDevice!=null){
            bleDevice.setDataListener(callback);
        }

    }
    public boolean isBusy() {
        bleDevice.getRetryCount();
        // True for any value other than 0 or 1. For example 2, which isConnected treats as
        // connected, makes this true.
        return (bleDevice.getRetryCount() != 1 && bleDevice.getRetryCount() != 0) ;
    }

    private boolean isConnected(){
        if(bleDevice==null){
            return false;
        }
        return bleDevice.getRetryCount() == 2;
    }

}
