/*
 * Process-wide singleton that runs one Bluetooth LE scan at a time and ends it after a timeout.
 * startScan arms a ScanTimeoutTask on a shared Timer and, if no scan is running, starts one with
 * the pre-Lollipop adapter API or BluetoothLeScanner. Results go to the given ScanCallback2
 * through LegacyScanCallback or ScanResultCallback. stopScan reports onScanTimeout when the full
 * scan time has passed. The scanning flag, listener and task fields are shared by the caller's
 * thread and the Timer thread.
 */
package com.galnoRia.bleapi.link;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.galnoRia.bleapi.ScanCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleScanner {
    private boolean scanning = false;
    private BluetoothAdapter bluetoothAdapter;
    private ScanCallback2 listener;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback  leCallback;
    private long startTime;
    private Timer timer = new Timer();
    private TimerTask timeoutTask ;
    private int scanSeconds;
    public class ScanTimeoutTask extends TimerTask {
        private ScanTimeoutTask() {
        }

        @Override
        public void run() {
            // stopScan reports the timeout itself when a scan was running and the time has
            // elapsed. The task therefore calls onScanTimeout only when stopScan returned early
            // because no scan was running, so the listener is told once either way.
            boolean wasScanning;
            synchronized (BleScanner.this) {
                wasScanning = scanning;
                stopScan();
            }
            if (!wasScanning && listener != null) {
                listener.onScanTimeout();
            }

        }
    }

    private static final BleScanner instance = new BleScanner();
    private BleScanner() {

    }

    public static BleScanner getInstance() {
        return instance;
    }

    public void startScan(int second, UUID[] uuidArray, ScanCallback2 l) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        startTime = System.currentTimeMillis();
        // With Bluetooth off, the callback gets onScanTimeout at once, and no timer or listener is
        // set.
        if(!bluetoothAdapter.isEnabled()) {
            if(l!=null) {
                l.onScanTimeout();
            }
            return;
        }
        listener = l;
        // Each call restarts the timeout, so calling again during a scan extends it by the new
        // number of seconds.
        if(timeoutTask!=null) {
            timeoutTask.cancel();
        }
        timeoutTask = new ScanTimeoutTask();
        scanSeconds = second;
        timer.schedule(timeoutTask, second*1000);
        // A running scan is left as is, keeping its original filters and result callback, though
        // listener and the timeout are updated.
        if(scanning == true) return;
        scanning = true;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            leCallback = new LegacyScanCallback(l);
            if(uuidArray!=null) {
                bluetoothAdapter.startLeScan(uuidArray, leCallback);
            } else{
                bluetoothAdapter.startLeScan(leCallback);
            }
        } else {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            scanCallback = new ScanResultCallback(l);
            if(uuidArray!=null) {
                // One ScanFilter per service UUID; a device matching any filter is reported.
                List<ScanFilter> list = new ArrayList<>();

                for(UUID uuid : uuidArray) {
                    list.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
                }
                scanner.startScan(list, (ScanSettings) null,scanCallback);
            } else{
                scanner.startScan(scanCallback);
            }
        }
    }

    /**
     * Synchronized with ScanTimeoutTask. Returns at once when no scan is running, so repeated
     * calls do nothing. The platform scan is stopped only while the adapter is on.
     */
    public synchronized void stopScan() {
        if(scanning == false) {
            return;
        }
        scanning = false;

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if(bluetoothAdapter.isEnabled()) {
            if(Build.VERSION.SDK_INT < 21 ) {
                bluetoothAdapter.stopLeScan(leCallback);
            } else {
                scanner.stopScan(scanCallback);
            }
        }
        // Example: after startScan(10, ...), a stopScan after 4 s reports nothing, while the
        // timer-driven call at 10 s reports onScanTimeout.
        if(System.currentTimeMillis()>= startTime+scanSeconds*1000) {
            listener.onScanTimeout();
        }
    }


}
