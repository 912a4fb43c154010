/*
 * Runs one legacy LE scan on the default adapter, with a timeout posted to a main-thread Handler.
 * The first device whose name starts with the prefix stops the scan, which also removes the
 * pending timeout, and that device goes to OnBleScanListener. If the timeout fires first, it stops
 * the scan and calls OnBleScanTimeout.
 */
package com.lannovio.android_gvbledevicesdk.manage.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.lannovio.android_gvbledevicesdk.manage.callback.BleScanCallback;

/**
 * 扫描名称以 "GV" 开头的设备，找到后回调一次；超时（10 秒）未找到则回调超时
 */
public class BleScanDevice {
    private static final String DEVICE_NAME_PREFIX = "GV";
    private static final long SCAN_TIMEOUT = 10 * 1000;

    private BleScanCallback bleScanCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scanning = false;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            // The scanning flag drops results that arrive after stopScanDevices has cleared it.
            if (scanning && name != null && name.startsWith(DEVICE_NAME_PREFIX) && bleScanCallback != null) {
                stopScanDevices();
                bleScanCallback.OnBleScanListener(device);
            }
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScanDevices();
            if (bleScanCallback != null) {
                bleScanCallback.OnBleScanTimeout();
            }
        }
    };

    public void setBleScanCallback(BleScanCallback bleScanCallback) {
        this.bleScanCallback = bleScanCallback;
    }

    public void startScanDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanning = true;
        handler.postDelayed(timeoutTask, SCAN_TIMEOUT);
        // If there is no adapter or the start is refused, the delayed timeout is replaced by an
        // immediate post. The caller still gets OnBleScanTimeout, on the main thread.
        if (adapter == null || !adapter.startLeScan(leScanCallback)) {
            handler.removeCallbacks(timeoutTask);
            handler.post(timeoutTask);
        }
    }

    public void stopScanDevices() {
        scanning = false;
        handler.removeCallbacks(timeoutTask);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }
}
