/*
 * Runs one Bluetooth LE scan at a time through a single shared instance, using the pre-API-21
 * adapter scan or the BluetoothLeScanner API depending on the platform level. Found devices reach
 * the listener through callback objects created when the scan starts. startScan arms a Timer task
 * that calls stopScan once the timeout passes. stopScan halts the platform scan and reports
 * onScanTimeout only after the full timeout has elapsed. The scanning flag, listener, start time
 * and timeout are shared between the caller's thread and the Timer thread.
 */
package com.dratetia.bleapi.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.ParcelUuid;

import com.dratetia.bleapi.ScanCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleScanner {
    private static final BleScanner INSTANCE = new BleScanner();
    //scan start time
    private long startTimeMillis;
    //scan timeout
    private Timer timer;
    /**
     * True from a platform scan start until stopScan; a repeat startScan while it is set only
     * re-arms the timeout and keeps the running scan.
     */
    private boolean scanning;
    private int timeoutSeconds;
    private BluetoothAdapter adapter;
    //SDK VERSION >=21扫描
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;

    //android SDK VERSION < 21 扫描
    private BluetoothAdapter.LeScanCallback leScanCallback;

    private ScanCallback2 listener;
    private TimerTask timeoutTask;

    private BleScanner() {
        scanning = false;
        timer = new Timer();
    }

    public static BleScanner getInstance() {
        return INSTANCE;
    }

    public void startScan(int timeoutSeconds, UUID[] uuids, ScanCallback2 listener) {

        // If Bluetooth is off, the caller hears onScanTimeout at once and neither a timer nor a
        // scan is started.
        adapter = BluetoothAdapter.getDefaultAdapter();
        startTimeMillis = System.currentTimeMillis();
        if (!adapter.isEnabled()) {
            if (listener != null)
                listener.onScanTimeout();
            return;
        }
        this.listener = listener;
        // Any earlier timeout task is cancelled so only the latest call's deadline stops the scan;
        // the delay is seconds times 1000, so 10 gives 10000 ms.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        timeoutTask = new StopScanTask();
        this.timeoutSeconds = timeoutSeconds;
        timer.schedule(timeoutTask, timeoutSeconds * 1000);
        // A running scan keeps the callback built with the first listener, so a listener passed in
        // a later call gets the timeout but not found devices.
        if (scanning) {
            return;
        }
        scanning = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.leScanCallback = new LegacyScanCallback(listener);
            if (uuids != null) {
                adapter.startLeScan(uuids, leScanCallback);
            } else {
                adapter.startLeScan(leScanCallback);
            }
        } else {
            //android sdk >=21
            leScanner = adapter.getBluetoothLeScanner();
            scanCallback = new ScanResultCallback(listener);
            if (uuids != null) {
                List<ScanFilter> filters = new ArrayList<>();
                for (UUID uuid : uuids) {
                    ScanFilter scanFilter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build();
                    filters.add(scanFilter);
                }
                leScanner.startScan(filters, null, scanCallback);
            } else {
                leScanner.startScan(scanCallback);
            }
        }
    }

    public synchronized void stopScan() {
        if (scanning) {
            scanning = false;
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
        } else {
            return;
        }
        if (adapter.isEnabled()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                adapter.stopLeScan(leScanCallback);
            } else {
                leScanner.stopScan(scanCallback);
            }
        }
        // A manual stop before the deadline stays silent: with a 10 s timeout, a stop at 4 s fails
        // this check and no onScanTimeout is sent.
        if (System.currentTimeMillis() >= startTimeMillis + timeoutSeconds * 1000 && listener != null) {
            listener.onScanTimeout();
        }
    }

    //a task for time out
    private class StopScanTask extends TimerTask {
        @Override
        public void run() {
            // If the scan had already ended, stopScan returns early without reporting, so the
            // timeout is reported here; otherwise stopScan reports it because the deadline has
            // passed.
            boolean wasScanning = scanning;
            stopScan();
            if (!wasScanning && listener != null) {
                listener.onScanTimeout();
            }
        }
    }
}
