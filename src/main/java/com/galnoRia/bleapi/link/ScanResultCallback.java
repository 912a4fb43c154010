/*
 * Adapts the Lollipop-and-later ScanCallback to ScanCallback2, passing on each single result whose
 * device has a name, with its RSSI.
 */
package com.galnoRia.bleapi.link;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.galnoRia.bleapi.ScanCallback2;

import java.util.List;

public class ScanResultCallback extends ScanCallback {
    private ScanCallback2 listener;
    public ScanResultCallback(ScanCallback2 l) {
        listener = l;
    }
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        if (listener != null) {
            if (result.getDevice() != null && result.getDevice().getName() != null) {
                listener.onDeviceFound(result.getDevice(), result.getRssi());
            }
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // ignore
    }

    @Override
    public void onScanFailed(int errorCode) {
        Log.e("scan","蓝牙扫描失败   errcode = "+errorCode);
    }
}
